/*
 * Tests user synchronization end to end against a local HTTP server that serves the contents of a
 * temporary file. Each test writes a user JSON array into that file, triggers a sync, then checks
 * the JSON reply and the subjects held by AuthzBoss. setUp builds the console context from
 * stubs/console-context.xml and the app context from sync-servlet.xml as its child, so the app's
 * beans share the console's AuthzBoss. The server's URL is published as the system property
 * sas.users.url before either context is refreshed.
 */
package com.ralnoro.hyperic.security.ui.action.admin.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.ralnoro.hyperic.security.sasserver.UserDetailServiceProvider;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.hyperic.hq.auth.shared.SessionException;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.shared.PermissionException;
import org.hyperic.hq.authz.shared.RoleManager;
import org.hyperic.hq.bizapp.shared.AuthzBoss;
import org.hyperic.hq.ui.WebUser;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

import standin.UserServiceServer;

/**
 * Runs the sync job through the app's own Spring config, with the console's stand-ins as the
 * parent context and the provider reading a real HTTP answer.
 */
public class SynchronizeUserActionTest {

	/**
	 * ALICE has a name, one email and two groups, and the tests expect SAS_EV_Super_User to give
	 * her Super User Role. BOB has only an id and one group, so his name, emails and phones reach
	 * the action as null.
	 */
	private static final String ALICE = "{\"id\":\"alice\",\"name\":\"Alice\",\"emailAddresses\":[{\"value\":\"alice@example.com\"}],"
			+ "\"groups\":[\"SAS_EV_Super_User\",\"Marketing\"]}";
	private static final String BOB = "{\"id\":\"bob\",\"groups\":[\"Marketing\"]}";

	private Path file;
	private HttpServer server;
	private String url;
	private AuthzBoss authzBoss;
	private MockMvc mvc;

	@Before
	public void setUp() throws Exception {
		file = Files.createTempFile("users", ".json");
		// Port 0 lets the system choose a free port, which the next line reads back from the
		// server's address.
		server = UserServiceServer.start(file, 0);
		url = "http://localhost:" + server.getAddress().getPort() + "/users";
		System.setProperty("sas.users.url", url);

		MockServletContext servletContext = new MockServletContext();
		XmlWebApplicationContext console = new XmlWebApplicationContext();
		console.setServletContext(servletContext);
		console.setConfigLocation("file:stubs/console-context.xml");
		// The parent is refreshed before the child is built on it, so its beans such as AuthzBoss
		// already exist when the app context is refreshed.
		console.refresh();
		XmlWebApplicationContext app = new XmlWebApplicationContext();
		app.setParent(console);
		app.setServletContext(servletContext);
		app.setConfigLocation("file:src/main/webapp/WEB-INF/sync-servlet.xml");
		app.refresh();
		// This is the same AuthzBoss the app's beans use, so subjects created by a sync can be
		// looked up through it.
		authzBoss = console.getBean(AuthzBoss.class);
		mvc = MockMvcBuilders.webAppContextSetup(app).build();
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		Files.delete(file);
	}

	/**
	 * Opens a session for hqadmin, the one subject AuthzBoss starts with, and stores it in the
	 * HTTP session under "webUser".
	 */
	private MockHttpSession signIn(AuthzBoss boss) {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("webUser", new WebUser(boss.login("hqadmin")));
		return session;
	}

	/**
	 * Writes the list into the served file so that the next GET returns it, then calls
	 * /admin/user/SyncUsers through MockMvc and parses the reply as JSON.
	 */
	private JSONObject sync(MockHttpSession session, String users) throws Exception {
		Files.write(file, users.getBytes("UTF-8"));
		return new JSONObject(mvc.perform(get("/admin/user/SyncUsers").session(session))
				.andReturn().getResponse().getContentAsString());
	}

	/**
	 * Same as sync, but it calls an action built by hand directly instead of going through the
	 * Spring config.
	 */
	private JSONObject execute(SynchronizeUserAction action, MockHttpServletRequest request, String users) throws Exception {
		Files.write(file, users.getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		action.execute(request, response);
		return new JSONObject(response.getContentAsString());
	}

	/**
	 * findSubjectByName checks the session id first, so this throws SessionException when the
	 * session was never signed in.
	 */
	private AuthzSubject subject(AuthzBoss boss, MockHttpSession session, String name) throws SessionException {
		return boss.findSubjectByName(((WebUser) session.getAttribute("webUser")).getSessionId(), name);
	}

	@Test
	public void synchronizesCreatesUpdatesAndRemovesSubjects() throws Exception {
		MockHttpSession session = signIn(authzBoss);

		// Both users are new, so the test expects SUCCESS with successNum 2. It also expects
		// removeCurrentUser to be true, since hqadmin is not in the list.
		JSONObject json = sync(session, "[" + ALICE + "," + BOB + "]");
		assertEquals(SyncStatus.SUCCESS.value(), json.getInt("syncStatus"));
		assertEquals(2, json.getInt("successNum"));
		assertTrue(json.getBoolean("removeCurrentUser"));
		AuthzSubject alice = subject(authzBoss, session, "alice");
		assertEquals("Alice", alice.getFirstName());
		assertTrue(alice.toString().endsWith("roles=[Super User Role]"));
		AuthzSubject bob = subject(authzBoss, session, "bob");
		// BOB sends no name or email, so the test expects his first name to fall back to his id
		// and his email to be empty. Marketing matches no role, so he ends with no roles.
		assertEquals("bob", bob.getFirstName());
		assertEquals("", bob.getEmailAddress());
		assertTrue(bob.toString().endsWith("roles=[]"));

		// The second list holds only a renamed ALICE. Her existing subject is updated in place,
		// which is why the alice object fetched earlier shows the new values. bob is removed,
		// while hqadmin stays even though the list omits it.
		json = sync(session, "[" + ALICE.replace("Alice", "Alicia").replace("alice@", "alicia@") + "]");
		assertEquals(SyncStatus.SUCCESS.value(), json.getInt("syncStatus"));
		assertEquals(1, json.getInt("successNum"));
		assertEquals("Alicia", alice.getFirstName());
		assertEquals("alicia@example.com", alice.getEmailAddress());
		assertNull(subject(authzBoss, session, "bob"));
		assertNotNull(subject(authzBoss, session, "hqadmin"));
	}

	@Test
	public void reportsEachFailureStatus() throws Exception {
		// A session with no "webUser" attribute is expected to give UNKNOWN_FAIL.
		assertEquals(SyncStatus.UNKNOWN_FAIL.value(), sync(new MockHttpSession(), "[" + ALICE + "]").getInt("syncStatus"));

		MockHttpSession session = signIn(authzBoss);
		sync(session, "[" + ALICE + "]");
		// An empty array gives NO_DATA and leaves the subjects that already exist untouched.
		assertEquals(SyncStatus.NO_DATA.value(), sync(session, "[]").getInt("syncStatus"));
		assertNotNull(subject(authzBoss, session, "alice"));

		// Both a top-level object instead of an array and a groups value that is a string are
		// expected to give PARSE_ERROR.
		assertEquals(SyncStatus.PARSE_ERROR.value(), sync(session, "{\"id\":\"alice\"}").getInt("syncStatus"));
		assertEquals(SyncStatus.PARSE_ERROR.value(), sync(session, "[{\"id\":\"a\",\"groups\":\"x\"}]").getInt("syncStatus"));

		// With the server stopped the GET fails, so the test expects CONNECTION_FAIL and no
		// subject to be removed.
		server.stop(0);
		assertEquals(SyncStatus.CONNECTION_FAIL.value(), sync(session, "[" + ALICE + "]").getInt("syncStatus"));
		assertNotNull(subject(authzBoss, session, "alice"));
	}

	@Test
	public void updatesOnlyChangedSubjectsAndCountsFailures() throws Exception {
		final List<String> updated = new ArrayList<String>();
		// This AuthzBoss records every subject it updates and refuses any update of bob with
		// PermissionException, so the test can watch which updates happen and how failures are
		// counted.
		AuthzBoss boss = new AuthzBoss() {
			@Override
			public synchronized void updateSubject(Integer sessionId, AuthzSubject target, Boolean active,
					String authDsn, String department, String emailAddress, String firstName, String lastName,
					String phoneNumber, String smsAddress, Boolean htmlEmail) throws PermissionException, SessionException {
				if ("bob".equals(target.getName())) {
					throw new PermissionException("denied");
				}
				updated.add(target.getName());
				super.updateSubject(sessionId, target, active, authDsn, department, emailAddress, firstName,
						lastName, phoneNumber, smsAddress, htmlEmail);
			}
		};
		// Built by hand with a fresh RoleManager and a provider pointed at the same server.
		SynchronizeUserAction action = new SynchronizeUserAction(boss, new RoleManager());
		UserDetailServiceProvider provider = new UserDetailServiceProvider();
		provider.setUrl(url);
		action.setUserDetailServiceProvider(provider);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(signIn(boss));

		String users = "[" + ALICE + "," + BOB + "]";
		// Running the same list twice first creates both subjects, then finds nothing changed, so
		// updateSubject is never called.
		assertEquals(SyncStatus.SUCCESS.value(), execute(action, request, users).getInt("syncStatus"));
		assertEquals(SyncStatus.SUCCESS.value(), execute(action, request, users).getInt("syncStatus"));
		assertTrue(updated.isEmpty());

		// Now alice's name changes and bob gains a name, so both need an update. bob's update
		// throws, so the test expects FINISH_WITH_ERROR, one success, one failure listed as "bob",
		// and bob still present afterwards.
		JSONObject json = execute(action, request,
				"[" + ALICE.replace("Alice", "Alicia") + "," + BOB.replace("\"groups\"", "\"name\":\"Bob\",\"groups\"") + "]");
		assertEquals(SyncStatus.FINISH_WITH_ERROR.value(), json.getInt("syncStatus"));
		assertEquals(1, json.getInt("successNum"));
		assertEquals(1, json.getInt("failedNum"));
		assertEquals("bob", json.getString("failedUsers"));
		assertEquals("[alice]", updated.toString());
		assertNotNull(subject(boss, (MockHttpSession) request.getSession(), "bob"));
	}
}
