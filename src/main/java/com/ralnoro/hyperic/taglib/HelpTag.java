package com.ralnoro.hyperic.taglib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag to generate and output fully qualified SAS help URL.
 *
 * <p>Looks at ServletContext init parameters for:</p>
 * <dl>
 * <dt>{@code saswebdoc-url}</dt>
 * <dd>URL of the SAS help system.</dd>
 * <dt>{@code saswebdoc-product}</dt>
 * <dd>Identifier of SAS product/application to use for help system default document lookup.</dd>
 * <dt>{@code saswebdoc-macro-version}</dt>
 * <dd>Identifier of SAS product version to use for help system default document lookup.</dd>
 * </dl>
 *
 *
 */
public final class HelpTag extends TagSupport {
    // Constants
    private static final String url_initParameter               = "saswebdoc-url";
    private static final String product_initParameter           = "saswebdoc-product";
    private static final String softwareVersion_initParameter   = "saswebdoc-macro-version";


    /**
     * Defaults to empty, so an unset key adds nothing to the context id.
     */
    private String key = "";
    private static final String uri = "/#/";
    private static final String pageTitleKey = "camTitle";


    // Attributes
    /**
     * Specify the page-specific component of the help
     * system URL to link to.
     * It is appended to the page title taken from the request.
     */
    public void setKey(final String key) {
        this.key = key;
    }


    /**
     * Ignored.
     */
    @SuppressWarnings("unused")
    public void setContext(final boolean context) {}


    // TagSupport: Handlers
    @Override
    public int doStartTag() throws JspException {
        final JspWriter output = this.pageContext.getOut();
        final ServletContext ctx = this.pageContext.getServletContext();

        try {
            final String baseUrl = ctx.getInitParameter(HelpTag.url_initParameter);
            // Product Identifier
            final String softwareId = ctx.getInitParameter(HelpTag.product_initParameter);

            // Both parameters are required; without either one the tag prints nothing.
            if (baseUrl == null || softwareId == null) {
                return SKIP_BODY;
            }

            final StringBuffer helpUrl = new StringBuffer(baseUrl);

            // Append a path elements / characters if needed.
            if (baseUrl.indexOf(HelpTag.uri) == -1) {
                helpUrl.append(HelpTag.uri);
            }

            // Product Identifier
            helpUrl.append("?softwareId=");
            helpUrl.append(URLEncoder.encode(softwareId, "UTF-8"));
            // Product Version Identifier
            final String softwareVersion = ctx.getInitParameter(HelpTag.softwareVersion_initParameter);
            if (softwareVersion != null) {
                helpUrl.append("&softwareVersion=");
                helpUrl.append(URLEncoder.encode(softwareVersion, "UTF-8"));
            }

            // Requestor
            helpUrl.append("&requestor=inapp");

            // The locale is appended through toString without encoding, for example "en_US".
            final Locale locale = this.pageContext.getRequest().getLocale();
            if (locale != null) {
                helpUrl.append("&locale=");
                helpUrl.append(locale);
            }

            // Page Identifier
            String pageTitle = (String) this.pageContext.getRequest().getAttribute(HelpTag.pageTitleKey);

            // Without the camTitle request attribute, softwareContextId is omitted.
            if (pageTitle != null) {
                // The "ui-" prefix keeps the id non-empty and starting with a letter, so getHelpId
                // never adds "x" on this path.
                pageTitle = "ui-" + pageTitle;

                pageTitle = pageTitle + key;
                helpUrl.append("&softwareContextId=");
                helpUrl.append(URLEncoder.encode(this.getHelpId(pageTitle), "UTF-8"));
            }

            output.print(helpUrl);
        } catch (final UnsupportedEncodingException uee) {
            // This should never happen unless the JVM does not support UTF-8, which would be very bad.
            throw new JspException(uee);
        } catch (final IOException e) {
            throw new JspException(e);
        }

        return SKIP_BODY;
    }

    /**
     * Lowercases the title, replaces each character outside a-z, 0-9, "_" and "-" with "_", and
     * prefixes "x" when the first character is not a letter. It then caps the length at 27 by
     * keeping the first 17 and last 10 characters. Example: "Writing Plugin Controller Logic"
     * becomes "writing_plugin_controller_logic" (31 characters), cut to "writing_plugin_co" +
     * "ller_logic". The input must be non-empty, or substring throws.
     */
    private String getHelpId(final String pageTitle) {
        String helpId = pageTitle;
        // only lowercase a-z 0-9 _ and - are allowed
        helpId = helpId.toLowerCase().replaceAll("[^-_0-9a-z]", "_");
        // helpId must be less than 28 chars
        // first char cannot be 0-9 or _ or -
        if (!helpId.substring(0, 1).matches("[a-z]")) {
            helpId = "x" + helpId;
        }
        if (helpId.length() > 27) {
            helpId = helpId.substring(0, 17) + helpId.substring(helpId.length() - 10, helpId.length());
        }

        return helpId;
    }

    /**
     * Checks getHelpId against the expected ids and prints the pass count.
     */
    public static void main(final String[] args) {
        final HelpTag helpTag = new HelpTag();
        final String[][] testCases = {
                {"Alert.Center", "alert_center"},
                {"ui-Views.AgentCommands", "ui-views_agentcommands"},
                {"Write an SNMP Plugin", "write_an_snmp_plugin"},
                {"Writing Plugin Controller Logic", "writing_plugin_coller_logic"},
                {"1234567890", "x1234567890"}
        };
        int passed = 0;

        for (final String[] testCase : testCases) {
            final String helpId = helpTag.getHelpId(testCase[0]);
            if (!helpId.equals(testCase[1])) {
                System.out.println("Error converting '" + testCase[0] + "', expected '" + testCase[1] + "', got '" + helpId);
            } else {
                passed++;
            }
        }

        System.out.println(passed + "/" + testCases.length + " test cases passed");
    }
}
