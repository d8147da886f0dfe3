/*
 * Renders the build date string given in value in the requesting client's locale. It parses value
 * with DateTimeFormatter's fixed English pattern and, on success, reformats it with formatAbout in
 * the request locale and host time zone. If parsing fails, value is written to the page unchanged.
 */
package com.ralnoro.hyperic.taglib;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * --- JSP tag to translate the build date into current locale 
 *     Implements TagSupport approach
 */
public class EVMBuildDateTag extends TagSupport {
	
	private static final long serialVersionUID = 1L;

	private String value;
	private String langName;

	public String getValue() {
		return value;
	}

	public void setValue( String v ) {
		this.value = v;
	}
	
	public String getLangName() {
		return this.langName;
	}
	
	public void setLangName (String ln) {
		this.langName = ln;
	}
		
	/*
	 * This method will write HTML according to the parameters specified.
	 */
	public int doEndTag() throws JspTagException {
				
		  DateTimeFormatter dfr = new DateTimeFormatter ();
		  String builddatetimestring = value;
	      Date builddatetime;
			
		  try {
			 // langName only builds the Locale argument, which that parse method does not read,
			 // but a null langName still makes the Locale constructor throw NullPointerException.
			 builddatetime = dfr.parseAboutSimpleDateFormat(builddatetimestring, new Locale (langName));
		  } catch (ParseException e) {
			 builddatetime = null;
		  }
	      if (builddatetime != null) {
	    	  dfr.setDatetimeLong(builddatetime.getTime());
	    	  // Replaces the default JVM locale with the one the servlet request reports for the
	    	  // client.
	    	  dfr.setOutLocale(pageContext.getRequest().getLocale());
	    	  builddatetimestring = dfr.formatAbout();
	      } 
	      
		  try {
			  pageContext.getOut().write(builddatetimestring);
		  } catch (IOException ex) {
			  throw new JspTagException("Error: Write Build Date.");
		  }
		  
		// keep processing the page
		return EVAL_PAGE;
	}
	
    public static void main(String[] args) {
    	
    }
    
}
