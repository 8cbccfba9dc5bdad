package com.fs.bean.misc;

import java.sql.Connection;
import java.util.Collection;

/**
 * Statement that runs an enquiry and returns its rows as a collection.
 */
public interface EnquiryStatement extends ExecuteStatement
{


  /**
   * Binds the enquiry that executeEnquiry delegates to.
   */
  void bind(EnquiryStatement object);


  /**
   * Rows come back as a raw Collection; any failure surfaces as Exception.
   */
  Collection executeEnquiry(Connection connection) throws Exception;
}
