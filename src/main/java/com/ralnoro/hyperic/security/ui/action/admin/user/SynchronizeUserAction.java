/*
 * Pulls the remote user list from the user detail service and mirrors it into local HQ subjects,
 * then writes a JSON status to the response. execute calls getUsers, then synchronizeUsers, which
 * creates or updates each subject and fills metaUserSet with every remote id and failList with
 * those that threw. clearSubjects then deletes local subjects missing from metaUserSet, so it must
 * run after synchronizeUsers has filled the set. shouldRemoveCurrentUser reports whether the
 * logged-in subject is absent remotely, since clearSubjects never deletes it.
 */
package com.ralnoro.hyperic.security.ui.action.admin.user;

import com.ralnoro.hyperic.security.ConnectionException;
import com.ralnoro.hyperic.security.ParseResponseDataException;
import com.ralnoro.hyperic.security.sasserver.UserDetailServiceProvider;
import com.ralnoro.hyperic.security.sasserver.pojo.EmailAddress;
import com.ralnoro.hyperic.security.sasserver.pojo.PhoneNumber;
import com.ralnoro.hyperic.security.sasserver.pojo.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.hq.auth.shared.SessionException;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.server.session.Role;
import org.hyperic.hq.authz.shared.AuthzSubjectValue;
import org.hyperic.hq.authz.shared.PermissionException;
import org.hyperic.hq.authz.shared.RoleManager;
import org.hyperic.hq.bizapp.shared.AuthzBoss;
import org.hyperic.hq.ui.WebUser;
import org.hyperic.util.pager.PageList;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class SynchronizeUserAction {

	private final Log log = LogFactory.getLog(SynchronizeUserAction.class);


	/**
	 * Maps remote group names to local role names; saveUserRoles ignores any group not listed
	 * here.
	 */
	private static Map<String, String> evRoles = new HashMap<String, String>();

	static {
		evRoles.put("SAS_EV_Super_User", "Super User Role");
		evRoles.put("SAS_EV_Guest", "Guest Role");
		evRoles.put("SAS_EV_AppServer_Tier", "SAS App Tier Role");
	}

	
	@Autowired
	private UserDetailServiceProvider userDetailServiceProvider;

	public void setUserDetailServiceProvider(UserDetailServiceProvider userDetailServiceProvider) {
		this.userDetailServiceProvider = userDetailServiceProvider;
	}
	private AuthzBoss authzBoss;
	private RoleManager roleManager;

	@Autowired
	public SynchronizeUserAction(AuthzBoss authzBoss, RoleManager roleManager) {
		this.authzBoss = authzBoss;
		this.roleManager = roleManager;
	}

	@RequestMapping("/admin/user/SyncUsers")
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// prevent the browser from caching the sync result
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");

		// Starts as SUCCESS and is overwritten by a catch block, or later by FINISH_WITH_ERROR
		// when any user failed.
		Integer syncStatus = SyncStatus.SUCCESS.value();

		List<String> failList = new ArrayList<String>();
		JSONObject json = new JSONObject();

		try {
			
			//step one : retrieve full user data 
			Collection<User> users = getUsers();

			// A null or empty remote list reports NO_DATA and skips clearSubjects, which would
			// otherwise delete every local subject except the current one.
			if ((users != null) && (users.size() != 0)) {
								
				Integer sessionId = getSessionId(request);
				
				//step two & three: update correspond user
				Set<String> metaUserSet = new HashSet<String>();
				// metaUserSet also receives ids whose create or update threw, so a failed user is
				// not deleted by clearSubjects.
				Integer successNum = synchronizeUsers(
						sessionId, users, metaUserSet, failList);
				
				//step four: clear obselete data: user in local hq db but EV do not have
				clearSubjects(
						sessionId, metaUserSet);
								
				//step five: check whether the current user is still present in EV
				boolean removeCurrentUser = shouldRemoveCurrentUser(sessionId, metaUserSet);

				json.accumulate("successNum", successNum);
				json.accumulate("removeCurrentUser", removeCurrentUser);
				
			} else {
				syncStatus = SyncStatus.NO_DATA.value();
				log.info("There're no user data to be synchronized!");
			}
		} catch (ConnectionException ce) {
			syncStatus = SyncStatus.CONNECTION_FAIL.value();
			log.error("Connection error occurred in synchronization process.", ce);
		} catch (ParseResponseDataException e) {
			syncStatus = SyncStatus.PARSE_ERROR.value();
			log.error("Parse response error occurred in synchronization process.", e);
		} catch (Exception ex) {
			syncStatus = SyncStatus.UNKNOWN_FAIL.value();
			log.error("Sync user role data failured due to:", ex);
		}

		// Checked after the try, so FINISH_WITH_ERROR replaces any status set by a catch; e.g. 10
		// users with 2 failures gives successNum 8, failedNum 2 and syncStatus FINISH_WITH_ERROR.
		if (failList.size() > 0) {
			syncStatus = SyncStatus.FINISH_WITH_ERROR.value();
			
			json.accumulate("failedNum", failList.size());
			// Failed ids are sent as one comma-joined string, e.g. "a,b".
			json.accumulate("failedUsers", list2String(failList));
		}
		
		json.accumulate("syncStatus", syncStatus);			
		response.setHeader("Strict-Transport-Security", "max-age=31536000; includeSubDomains");
		response.getWriter().println(json);
		// The JSON is already written to the response, so no view name is returned.
		return null;
	}

	/**
	 * getSession(false) does not create a session; a missing one throws ServletException, which
	 * execute reports as UNKNOWN_FAIL.
	 */
	private Integer getSessionId(HttpServletRequest request) throws ServletException {
		HttpSession session = request.getSession(false);
		if (session == null) {
			throw new ServletException("web session does not exist!");
		}
		WebUser webUser = (WebUser) session.getAttribute("webUser");
		return webUser.getSessionId();
	}

	/**
	 * Compares by name against the remote ids; a true result is returned to the client because
	 * clearSubjects always skips the current subject.
	 */
	private boolean shouldRemoveCurrentUser(Integer sessionId,
			Set<String> metaUserSet) throws SessionException {
		boolean removeCurrentUser = false;
		
		AuthzSubject currentSubject = authzBoss.getCurrentSubject(sessionId);
		
		if(!metaUserSet.contains(currentSubject.getName())){
			removeCurrentUser = true;
		}
		
		return removeCurrentUser;
	}

	/**
	 * Returns the count of users handled without an exception; each failing id goes to faileList
	 * while the loop continues with the next user.
	 */
	private Integer synchronizeUsers(Integer sessionId,
			Collection<User> metaUsers, Set<String> metaUserSet, List<String> faileList) {
		
		int successNum = 0;

		for (Iterator<User> it = metaUsers.iterator(); it.hasNext();) {
			User user = it.next();			
			try{				
				
				AuthzSubject subject = authzBoss.findSubjectByName(sessionId, user.getId());
				
				if (subject == null) {
				
					String identity = user.getId();
	
					// The first name falls back to the remote id when the remote name is null or
					// empty; the last name is always empty.
					String firstName = user.getName();
					
					if(firstName == null || "".equals(firstName)){
						firstName = user.getId();
					}
					
					String lastName = "";
					
					// Email and phone are the first remote entry of each, or "" when there is
					// none.
					String emailAddress = getEmailAddress(user);
					
					String phoneNumber = getPhoneNumber(user);
	
					AuthzSubject newSubject = authzBoss.createSubject(sessionId,
							identity, true, "CAM", null, emailAddress,
							firstName, lastName, phoneNumber, null, false);
	
					// Roles are assigned only when a subject is created; existing subjects keep
					// their roles unchanged.
					saveUserRoles(newSubject, user.getGroups());
					
				} else {
					checkAttributesForUpdate(subject, user, sessionId);
				}
				successNum++;
				
			}catch(Exception e){
				faileList.add(user.getId());
				log.error("Error creating user." + user.getId(), e);				
			}
			metaUserSet.add(user.getId());
		}
		
		return Integer.valueOf(successNum);
	}
	
	/**
	 * Compares the local first name with the remote name, or with the id when the name is null or
	 * empty, and the local email with the first remote email, then updates once if either differs.
	 * targetName stays null when the name matches, e.g. a local first name "jdoe", an empty remote
	 * name, id "jdoe" and a changed email give an update with a null name.
	 */
	private void checkAttributesForUpdate(AuthzSubject localuser, User remoteUser, Integer sessionId) 
			throws PermissionException, SessionException{

		boolean update =  false;
		
		String targetName = null;
		
		String displayName = remoteUser.getName();
		
		String name = remoteUser.getId();
		
		String email = getEmailAddress(remoteUser);
		
		
		if(displayName == null || "".equals(displayName)){
			
			if(!localuser.getFirstName().equals(name)){
				update = true;
				targetName = name;
			}
			
		}else{
			if(!localuser.getFirstName().equals(displayName)){
				update = true;
				targetName = displayName;
			}
		}
		
		
		// A remote user with no email addresses yields "", which differs from a non-empty local
		// email and so triggers an update carrying "".
		if(!email.equals(localuser.getEmailAddress())){
			
			update = true;
		}	
		
		if(log.isDebugEnabled()){
			
			log.debug("Check attributes, email: " + email + "; first name: " + targetName);
		}
		
		if(update){
			authzBoss.updateSubject(sessionId, localuser, 
					true, null, null, email, targetName, null, null, null, localuser.isHtmlEmail());			
		}
	}

	/**
	 * Lists all local subjects, skips the current one by name, collects the ids not present in
	 * metaUserSet and removes them in one call; a null set marks every other subject for removal.
	 */
	private void clearSubjects(Integer sessionId, Set<String> metaUserSet)
			throws Exception {

		//take all local users
		
		PageList<AuthzSubjectValue> localSubjects = authzBoss.getAllSubjects(
				sessionId, null, null);
				
		List<Integer> removedList = new ArrayList<Integer>();
		
		AuthzSubject currentSubject = authzBoss.getCurrentSubject(sessionId);

		for (AuthzSubjectValue sub : localSubjects) {
			
			if(sub.getName().equals(currentSubject.getName())){
				
				log.info("Current logon user [ " + sub.getName()  +"] won't be removed, although it doesn't belongs to EV groups");
				continue;
			}

			if (metaUserSet == null || !metaUserSet.contains(sub.getName())) {
							
				removedList.add(sub.getId());
				
				log.info("Add user [" + sub.getName() + "] to remove list.");
			} 
		}
		
		if (removedList.size() > 0) {

			log.info("Synchronization removed " + removedList.size()
					+ " users from EV");
			// The remove call is made only when at least one id was collected.
			authzBoss.removeSubject(sessionId, removedList.toArray(new Integer[0]));
		}
	}

	private void saveUserRoles(AuthzSubject subject, List<String> groups)
			throws PermissionException {

		/*
		 * we need construct something like roleId like this:
		 * Integer[] roleIds = { role1.getId(), role2.getId() }
		 * 
		 * then use roleManager to addRoles
		 */

		List<Integer> roleList = new ArrayList<Integer>();

		// Each group is mapped through evRoles and then looked up by role name; unmapped groups
		// and role names with no local role are skipped. For example, ["SAS_EV_Guest", "Other"]
		// adds only "Guest Role", and only if that role exists.
		if ((groups != null) && (groups.size() > 0)) {
			for (Iterator<String> it = groups.iterator(); it.hasNext();) {
				String groupName = it.next();

				String roleName = evRoles.get(groupName);
				
				if(log.isDebugEnabled()){
					
					log.debug("EV user roleName:" + roleName);
				}

				if (roleName != null) {
					Role role = roleManager.findRoleByName(roleName);
					if (role != null)
						roleList.add(role.getId());
				}
			}
		}

		// addRoles is skipped when no group resolved to a role.
		if (roleList.size() > 0) {
			Integer[] roleIds = roleList.toArray(new Integer[roleList.size()]);
			roleManager.addRoles(null, subject, roleIds);
		}
	}

	/**
	 * Returns the value of the first address, or "" when the array is null or empty.
	 */
	private String getEmailAddress(User user) {
		String emailAddress = "";
		
		EmailAddress[] emails = user.getEmailAddresses();
		
		if ((emails != null) && (emails.length > 0)) {
			emailAddress = emails[0].getValue();
		}
		
		return emailAddress;
	}

	/**
	 * Same rule as getEmailAddress: the first phone value, or "" when there are no numbers.
	 */
	private String getPhoneNumber(User user) {
		String phoneNumber = "";
		PhoneNumber[] phones = user.getPhoneNumbers();
		
		if ((phones != null) && (phones.length > 0)) {
			phoneNumber = phones[0].getValue();
		}
		
		return phoneNumber;
	}

	private Collection<User> getUsers() throws ConnectionException,
			ParseResponseDataException {
		
		return userDetailServiceProvider.getSynchronizedUsers();
	}

	/**
	 * Joins the items with commas and adds none after the last one; an empty list gives "".
	 */
	private String list2String(List<String> list) {

		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < list.size(); i++) {

			String str = list.get(i);

			buffer.append(str);

			if (i < list.size() - 1) {

				buffer.append(",");
			}
		}
		return buffer.toString();
	}
}
