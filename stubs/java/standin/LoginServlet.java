// Stand-in for the host console's sign-in, which is not rebuilt: /login?user=NAME opens a session
// in the AuthzBoss stand-in for an existing subject, with no password.
package standin;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hyperic.hq.bizapp.shared.AuthzBoss;
import org.hyperic.hq.ui.WebUser;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class LoginServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        AuthzBoss authzBoss = WebApplicationContextUtils
                .getRequiredWebApplicationContext(getServletContext()).getBean(AuthzBoss.class);
        String user = request.getParameter("user");
        Integer sessionId = authzBoss.login(user);
        if (sessionId == null) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "No subject " + user);
            return;
        }
        request.getSession(true).setAttribute("webUser", new WebUser(sessionId));
        response.getWriter().println("Signed in as " + user);
    }
}
