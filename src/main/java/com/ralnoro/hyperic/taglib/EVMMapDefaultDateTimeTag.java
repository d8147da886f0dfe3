/*
 * Passes the date-time string in value to DateTimeFormatter.mapDefaultDateTime for the request
 * locale. The result goes into the page attribute named by var, or is written to the page when var
 * is absent.
 */
package com.ralnoro.hyperic.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/*
 * JSP tag to map a default-formatted date time string into the request locale
 */

public class EVMMapDefaultDateTimeTag extends TagSupport {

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

	public int doEndTag() throws JspTagException {
		
		DateTimeFormatter dfr =  new DateTimeFormatter ();
        // If none of the four parse attempts match, the same string comes back and is emitted
        // unchanged.
        String timestring = dfr.mapDefaultDateTime(value, pageContext.getRequest().getLocale());
		if (getVar() != null) {
          pageContext.setAttribute(var, timestring);
		} else {
          try {
            pageContext.getOut().write(timestring);
		  } catch (IOException ex) {
            throw new JspTagException("Error: Write String for map default date time.");
		  }
		}
		  
        // keep processing the page
        return EVAL_PAGE;
	}

}
