package com.ralnoro.hyperic.taglib;

import javax.servlet.ServletContext;

/**
 * Tag to provide access to the Timeout URL
 * given by the context-param "timeout-url" in the
 * local application's "web.xml".
 *
 */
public final class TimeoutTag extends com.ralnoro.svcs.webapp.taglib.TimeoutTag {
    @Override
    public String getTimeoutUrl() {
        final ServletContext context = this.pageContext.getServletContext();
        // Returns null when the timeout-url context parameter is not set.
        return context.getInitParameter("timeout-url");
    }
}
