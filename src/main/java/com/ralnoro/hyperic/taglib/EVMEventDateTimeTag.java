/*
 * Formats the epoch-millisecond string in value as a date with time to the second in the request
 * locale, through DateTimeFormatter.formatEventDateTime. The text is stored under the page
 * attribute named by var when var is set, and written to the page otherwise.
 */
package com.ralnoro.hyperic.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * --- JSP tag to localize date and time for Dashboard data value 
 *     Implements TagSupport approach
 *		                   							
 */
public class EVMEventDateTimeTag extends TagSupport {
	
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
			  // A non-numeric or null value falls back to 0, so the epoch instant in the host zone
			  // is shown, and the error goes only to standard output.
			  lv = Long.parseLong(value);
		  } catch (java.lang.NumberFormatException nfe) {
			  lv = new Long(0L);
			  System.out.println("Error: parse time for event date time, NumberFormatException: " + nfe.getMessage());
		  }
		  String timestring = dfr.formatEventDateTime(lv, pageContext.getRequest().getLocale());
		  if (getVar() != null) {
			  // setAttribute without a scope stores in page scope; nothing is written to the
			  // output in this branch.
			  pageContext.setAttribute(var, timestring);
		  } else {
			  try {		 
				  pageContext.getOut().write(timestring);
			  } catch (IOException ex) {
				  throw new JspTagException("Error: Write Time for event date time.");
			  }
		  }
		 
		// keep processing the page
		return EVAL_PAGE;
	}
	
    public static void main(String[] args) {
       
    }
    
}
