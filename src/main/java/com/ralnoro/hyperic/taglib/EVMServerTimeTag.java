/*
 * Formats the epoch-millisecond string in value as a SHORT time of day, through
 * DateTimeFormatter.formatServerTime in the request locale and host zone. The result goes into the
 * page attribute named by var or is written to the page output.
 */
package com.ralnoro.hyperic.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * --- JSP tag to localize time for Dashboard data value 
 *     Implements TagSupport approach
 *                            		
 */
public class EVMServerTimeTag extends TagSupport {
	
	private static final long serialVersionUID = 1L;

	private String value;
	private String var;

	public String getValue() {
		return value;
	}

	public void setValue( String v ) {
		this.value = v;
	}
	
	public String getVar() {
		return var;
	}

	public void setVar( String vr ) {
		this.var = vr;
	}
	
	/*
	 * This method will write HTML according to the parameters specified.
	 */
	public int doEndTag() throws JspTagException {
				
		  DateTimeFormatter dfr =  new DateTimeFormatter ();
		  Long lv;
		  try {
			  // Non-numeric or null input falls back to 0, so the time of the epoch instant in the
			  // host zone is shown, and only standard output records the error.
			  lv = Long.parseLong(value);
		  } catch (java.lang.NumberFormatException nfe) {
			  lv = new Long(0L);
			  System.out.println("Error: parse time for server time, NumberFormatException: " + nfe.getMessage());
		  }
		  String timestring = dfr.formatServerTime(lv, pageContext.getRequest().getLocale());
		  if (getVar() != null) {
			  // Page scope is used because setAttribute is called without a scope argument.
			  pageContext.setAttribute(var, timestring);
		  } else {
			  try {
				  pageContext.getOut().write(timestring);
			  } catch (IOException ex) {
				  throw new JspTagException("Error: Write Time for server time.");
			  }
		  }
		 
		// keep processing the page
		return EVAL_PAGE;
	}
	
    public static void main(String[] args) {
       
    }
    
}
