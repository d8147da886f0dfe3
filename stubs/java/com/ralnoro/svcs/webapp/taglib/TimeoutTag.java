// Stand-in for the base tag of another library of the maker, which is not to be had.
package com.ralnoro.svcs.webapp.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** Writes the timeout URL that a subclass gives (nothing when it is null) and skips the body. */
public abstract class TimeoutTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    public abstract String getTimeoutUrl();

    @Override
    public int doStartTag() throws JspException {
        String url = getTimeoutUrl();
        try {
            if (url != null) {
                pageContext.getOut().print(url);
            }
        } catch (IOException e) {
            throw new JspException(e);
        }
        return SKIP_BODY;
    }
}
