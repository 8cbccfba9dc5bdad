/*
 * Adds EnquiryStatement support to KnSQL by delegation: every constructor only forwards to the
 * matching KnSQL one, bind stores another EnquiryStatement, and executeEnquiry hands the
 * connection to it. A collection class can also be stored and read back, though nothing in this
 * class uses it.
 */
package com.fs.bean.misc;

import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.util.Collection;

/**
 * database enquiry with Enquiry Statement interface
 */
public class KnEnquiry extends KnSQL implements EnquiryStatement
{

  private Class collectClass = null;
  private EnquiryStatement enquiry = null;

  public KnEnquiry()
  {
    super();
  }


  public KnEnquiry(RelatableInterface parent)
  {
    super(parent);
  }


  public KnEnquiry(RelatableInterface parent, String clause)
  {
    super(parent, clause);
  }


  public KnEnquiry(int bufferSize)
  {
    super(bufferSize);
  }


  public KnEnquiry(Object dbo)
  {
    super(dbo);
  }


  public KnEnquiry(Object dbo, String clause)
  {
    super(dbo, clause);
  }


  public KnEnquiry(String clause)
  {
    super(clause);
  }


  protected void finalize() throws Throwable
  {
    collectClass = null;
    enquiry = null;
    super.finalize();
  }


  /**
   * @see EnquiryStatement
   */
  public void bind(EnquiryStatement object)
  {
    enquiry = object;
  } // end bind


  /**
   * @see EnquiryStatement#executeEnquiry
   **/
  public Collection executeEnquiry(Connection connection) throws Exception
  {
    // With nothing bound the result is null rather than an empty collection, and the connection is
    // left untouched.
    return(enquiry == null ? null : enquiry.executeEnquiry(connection));
  } // end executeEnquiry


  public Class getCollectionClass()
  {
    return(collectClass);
  }


  public void setCollectionClass(Class object)
  {
    collectClass = object;
  }
} // end KnEnquiry
