/*
 * Fetches the users to synchronize with one HTTP GET of the configured URL and turns the JSON
 * array in the reply into User objects, each with optional email, phone and group lists. The URL
 * is the only state, so setUrl must be called before getSynchronizedUsers. A failure to reach the
 * service or a status other than 200 comes back as ConnectionException. Malformed JSON or a field
 * of the wrong type comes back as ParseResponseDataException, so callers can report the two apart.
 */
package com.ralnoro.hyperic.security.sasserver;

import com.ralnoro.hyperic.security.ConnectionException;
import com.ralnoro.hyperic.security.ParseResponseDataException;
import com.ralnoro.hyperic.security.sasserver.pojo.EmailAddress;
import com.ralnoro.hyperic.security.sasserver.pojo.PhoneNumber;
import com.ralnoro.hyperic.security.sasserver.pojo.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the users to synchronize from the remote user service: an HTTP GET of url, answered by
 * a JSON array of users whose fields are named after the getters of User.
 */
public class UserDetailServiceProvider {

	/**
	 * Read on every call and included in both exception messages.
	 */
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Builds a new list in the order of the JSON array, and an empty array gives an empty list.
	 * Every entry must be a JSON object, otherwise getJSONObject throws and the whole call fails
	 * with no partial result.
	 */
	public Collection<User> getSynchronizedUsers() throws ConnectionException,
			ParseResponseDataException {

		String body;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Turning a non-200 status into an IOException lets the catch below report it the same
			// way as a network failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				// The body is always decoded as UTF-8, whatever charset the reply declares.
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new ConnectionException("Cannot read users from " + url, e);
		}

		try {
			JSONArray array = new JSONArray(body);
			List<User> users = new ArrayList<User>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject user = array.getJSONObject(i);
				// A key that is absent or JSON null gives null here, so the matching User field
				// stays null rather than becoming an empty array. A present value that is not an
				// array, such as "groups":"x", throws and ends in ParseResponseDataException.
				JSONArray emails = getArray(user, "emailAddresses");
				JSONArray phones = getArray(user, "phoneNumbers");
				JSONArray groups = getArray(user, "groups");

				EmailAddress[] emailAddresses = null;
				if (emails != null) {
					emailAddresses = new EmailAddress[emails.length()];
					for (int j = 0; j < emails.length(); j++) {
						// Each email entry is an object whose "value" string is kept. An entry
						// without "value" gives an EmailAddress holding null.
						emailAddresses[j] = new EmailAddress(getValue(emails, j));
					}
				}
				PhoneNumber[] phoneNumbers = null;
				if (phones != null) {
					phoneNumbers = new PhoneNumber[phones.length()];
					for (int j = 0; j < phones.length(); j++) {
						phoneNumbers[j] = new PhoneNumber(getValue(phones, j));
					}
				}
				List<String> groupNames = null;
				if (groups != null) {
					groupNames = new ArrayList<String>();
					for (int j = 0; j < groups.length(); j++) {
						// Group entries are plain strings, unlike email and phone entries, which
						// are objects with a "value" key.
						groupNames.add(groups.getString(j));
					}
				}
				// A missing or null id or name becomes null, so a user sent as only
				// {"id":"bob","groups":[...]} gets a null name.
				users.add(new User(user.optString("id", null), user.optString("name", null),
						emailAddresses, phoneNumbers, groupNames));
			}
			return users;
		} catch (JSONException e) {
			throw new ParseResponseDataException("Cannot parse users from " + url, e);
		}
	}

	/**
	 * isNull is true both for a missing key and for an explicit JSON null, so the two cases are
	 * treated alike.
	 */
	private JSONArray getArray(JSONObject object, String key) {
		return object.isNull(key) ? null : object.getJSONArray(key);
	}

	private String getValue(JSONArray array, int index) {
		return array.getJSONObject(index).optString("value", null);
	}
}
