/*
 * Converts between the five XML special characters and their entity forms, rewriting the whole
 * string once for each pair.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;

public class StringCleanup extends VersionAdapter implements Serializable 
{
  public String Cleanup (String text)
  {
	return Cleanup(text, true);
  }
  
  public String Cleanup (String text, boolean decode)
  {
  	String sFind;
  	String sReplace;
  	String newStr;
  	String[] saXMLEquivalent = {"&amp;", "&apos;", "&quot;", "&lt;", "&gt;"};
  	String[] saSpecialChars  = {"&", "'", "\"", "<", ">"};
  	int iPos;
      boolean bFound;
  	
  	iPos = -1;
  	
  	// Decoding walks both tables backwards so that "&amp;" is undone last, turning "&amp;lt;" into
  	// "&lt;" rather than "<". Encoding handles "&" first, so the ampersands of later entities are
  	// not escaped again.
  	for (int i = 0; i < saXMLEquivalent.length; i ++)
  	{
  		newStr = "";
  		if (decode)
  		{
  			sFind = saXMLEquivalent[saXMLEquivalent.length - 1 - i];
  			sReplace = saSpecialChars[saSpecialChars.length - 1 - i];
  		}
  		else
  		{
  			sFind = saSpecialChars[i];
  			sReplace = saXMLEquivalent[i];
  		}
  		
            // A pass ends only when indexOf returns -1, which leaves iPos at -1, so the next pass
            // starts searching at 0. A null text throws NullPointerException.
            do {
                // Moving one past the last match keeps an inserted "&amp;" from being matched
                // again while encoding "&".
                iPos++;
                iPos = text.indexOf(sFind, iPos);
                if (iPos > -1) {
                    newStr += text.substring(0, iPos) + sReplace;
                    newStr += text.substring(iPos + sFind.length(), text.length());
                    text = newStr;
                    newStr = "";
                    bFound = true;
                } else bFound = false;
            } while (bFound);

  	}
  	
  	return text;
  }
  
	/**
	 * return the version string
	 *
	 */
	public String fetchVersion(){
		return super.fetchVersion() + StringCleanup.class+"=$Revision: 1.1 $\n";
	}

}
