package com.ralnoro.hyperic.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 
 * --- JSP tag to localize the current time 
 *     Implements TagSupport approach
 *                               
 */

public class EVMCurrentTimeTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	/*
	 * This method will write HTML according to the parameters specified.
	 */
	public int doEndTag() throws JspTagException {
		// The formatter captures the current time when constructed. The footer shows that time in
		// the request locale with the host zone's name.
		DateTimeFormatter dfr = new DateTimeFormatter ();
		dfr.setOutLocale(pageContext.getRequest().getLocale());		
		try {		 
		  pageContext.getOut().write(dfr.formatFooter());
		} catch (IOException ex) {
		  throw new JspTagException("Error: Write Current Time.");
		}
		// keep processing the page
		return EVAL_PAGE;
	}

    public static void main(String[] args) {
       
    }
    
}
