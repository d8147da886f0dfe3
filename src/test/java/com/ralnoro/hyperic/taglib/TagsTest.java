/*
 * Checks the date, time, timeout and help tags by running each one as a JSP container would,
 * through setPageContext, doStartTag and doEndTag, and then reading what it wrote to the mock
 * response. page() builds a request in a chosen locale and a servlet context whose init parameters
 * are given as name/value pairs. The default time zone is UTC for the whole class, so a fixed
 * instant always formats to the same text. Further tests call DateTimeFormatter directly to show
 * which locales get fixed patterns and which get their own style.
 */
package com.ralnoro.hyperic.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.jsp.tagext.TagSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Runs each tag through its own doStartTag/doEndTag, as the JSP container does, with the context
 * parameters of WEB-INF/web.xml.
 */
public class TagsTest {

	/** 2023-11-14 22:13:20 UTC. */
	private static final String T = "1700000000000";

	/**
	 * Set once for the class and not restored afterwards. Without it the expected texts would
	 * depend on the machine's time zone.
	 */
	@BeforeClass
	public static void serverZone() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * initParameters alternate name, value, name, value, and an odd count throws on the last name
	 * because i + 1 runs past the end.
	 */
	private static MockPageContext page(Locale locale, String... initParameters) {
		MockServletContext context = new MockServletContext();
		for (int i = 0; i < initParameters.length; i += 2) {
			context.addInitParameter(initParameters[i], initParameters[i + 1]);
		}
		MockHttpServletRequest request = new MockHttpServletRequest(context);
		// addPreferredLocale puts this locale first, so request.getLocale returns it to the tag.
		request.addPreferredLocale(locale);
		return new MockPageContext(context, request);
	}

	/**
	 * Supplies the four context parameters that the help and timeout tags read.
	 */
	private static MockPageContext page(Locale locale) {
		return page(locale, "saswebdoc-url", "https://help.example.com/help", "saswebdoc-product", "evm",
				"saswebdoc-macro-version", "1.0", "timeout-url", "/timeout");
	}

	/**
	 * The tag body is never evaluated and the return codes are ignored. Only the text written to
	 * the page's response is returned.
	 */
	private static String run(TagSupport tag, MockPageContext page) throws Exception {
		tag.setPageContext(page);
		tag.doStartTag();
		tag.doEndTag();
		return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
	}

	private static String run(TagSupport tag, Locale locale) throws Exception {
		return run(tag, page(locale));
	}

	@Test
	public void eachTagWritesInTheRequestLocale() throws Exception {
		EVMEventDateTimeTag event = new EVMEventDateTimeTag();
		event.setValue(T);
		// Under Locale.US the event tag uses a 12-hour pattern with seconds, while the server time
		// tag under Locale.GERMANY gives 24-hour hours and minutes.
		assertEquals("11/14/2023 10:13:20 PM", run(event, Locale.US));
		EVMServerDateTag date = new EVMServerDateTag();
		date.setValue(T);
		assertEquals("11/14/2023", run(date, Locale.US));
		EVMServerTimeTag time = new EVMServerTimeTag();
		time.setValue(T);
		assertEquals("22:13", run(time, Locale.GERMANY));
		EVMTimelineTag timeline = new EVMTimelineTag();
		timeline.setValue(T);
		assertEquals("11/14/2023 10:13 PM", run(timeline, Locale.US));
		EVMBuildDateTag build = new EVMBuildDateTag();
		// With langName "en" the value is read as English text and then rewritten in the request
		// locale, here German.
		build.setValue("Tuesday, April 1, 2014 21:12 PM");
		build.setLangName("en");
		assertEquals("Dienstag, 1. April 2014, 21:12", run(build, Locale.GERMANY));
		EVMMapDefaultDateTimeTag map = new EVMMapDefaultDateTimeTag();
		map.setValue("Tue Jan 02 15:04:05 UTC 2024");
		// The value is in Date.toString form, and it is rendered in the request locale's full
		// style, including the zone name.
		assertEquals("Dienstag, 2. Januar 2024 um 15:04:05 Koordinierte Weltzeit", run(map, Locale.GERMANY));
		assertTrue(run(new EVMCurrentTimeTag(), Locale.US).endsWith(" Coordinated Universal Time"));
		// Writes the timeout-url context parameter as it stands.
		assertEquals("/timeout", run(new TimeoutTag(), Locale.US));
		HelpTag help = new HelpTag();
		help.setKey(".Detail");
		MockPageContext page = page(Locale.US);
		// The title and the key are joined and rewritten into the help id: "Alert.Center" plus
		// ".Detail" gives "ui-alert_center_detail", lowercased with dots turned into underscores.
		page.getRequest().setAttribute("camTitle", "Alert.Center");
		assertEquals("https://help.example.com/help/#/?softwareId=evm&softwareVersion=1.0&requestor=inapp"
				+ "&locale=en_US&softwareContextId=ui-alert_center_detail", run(help, page));
	}

	@Test
	public void onlyEnglishAndUsGetTheFixedPatterns() {
		long t = Long.parseLong(T);
		DateTimeFormatter formatter = new DateTimeFormatter();
		// ENGLISH and US share the fixed US patterns, whereas UK, JAPAN and GERMANY each get their
		// own locale's layout.
		assertEquals("11/14/2023 10:13:20 PM", formatter.formatEventDateTime(t, Locale.ENGLISH));
		assertEquals("14 Nov 2023, 22:13:20", formatter.formatEventDateTime(t, Locale.UK));
		assertEquals("11/14/2023", formatter.formatServerDate(t, Locale.ENGLISH));
		assertEquals("2023/11/14", formatter.formatServerDate(t, Locale.JAPAN));
		assertEquals("11/14/2023 10:13 PM", formatter.formatTimeline(t, Locale.ENGLISH));
		assertEquals("14.11.2023, 22:13", formatter.formatTimeline(t, Locale.GERMANY));
		// For Locale.US a value already in Date.toString form comes back unchanged.
		assertEquals("Tue Jan 02 15:04:05 UTC 2024", formatter.mapDefaultDateTime("Tue Jan 02 15:04:05 UTC 2024", Locale.US));
	}

	@Test
	public void englishDatesMapOnANonEnglishServer() {
		// Switches the JVM default locale to German and restores it in finally, so other tests
		// keep the original default. The assertion shows that an English medium-style date still
		// parses and maps under that default.
		Locale server = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("Tue Jan 02 00:00:00 UTC 2024", new DateTimeFormatter().mapDefaultDateTime("Jan 2, 2024", Locale.US));
		} finally {
			Locale.setDefault(server);
		}
	}

	@Test
	public void varKeepsTheTextInsteadOfWritingIt() throws Exception {
		MockPageContext page = page(Locale.US);
		EVMTimelineTag timeline = new EVMTimelineTag();
		timeline.setValue(T);
		timeline.setVar("label");
		EVMMapDefaultDateTimeTag map = new EVMMapDefaultDateTimeTag();
		map.setValue("someday");
		map.setVar("mapped");
		// With var set, each tag writes nothing and stores its text in a page attribute of that
		// name instead.
		assertEquals("", run(timeline, page) + run(map, page));
		assertEquals("11/14/2023 10:13 PM", page.getAttribute("label"));
		assertEquals("someday", page.getAttribute("mapped"));
	}

	@Test
	public void unparseableValuesShowTheEpochOrComeBackUnchanged() throws Exception {
		EVMEventDateTimeTag event = new EVMEventDateTimeTag();
		event.setValue("abc");
		// An unparseable instant is shown as zero milliseconds, which is midnight of the epoch in
		// UTC. Text that the build-date and map tags cannot parse is returned unchanged.
		assertEquals("01/01/1970 12:00:00 AM", run(event, Locale.US));
		EVMBuildDateTag build = new EVMBuildDateTag();
		build.setValue("April 2014");
		build.setLangName("en");
		assertEquals("April 2014", run(build, Locale.US));
		EVMMapDefaultDateTimeTag map = new EVMMapDefaultDateTimeTag();
		map.setValue("someday");
		assertEquals("someday", run(map, Locale.GERMANY));
	}

	@Test
	public void helpUrlNeedsItsContextParametersAndBuildsTheHelpId() throws Exception {
		// The help tag writes nothing unless both saswebdoc-url and saswebdoc-product are set.
		// Without a macro version or a title, those query parts are left out, and a base URL that
		// already has a fragment keeps it, with the query appended after it.
		assertEquals("", run(new HelpTag(), page(Locale.US, "saswebdoc-product", "evm")));
		assertEquals("", run(new HelpTag(), page(Locale.US, "saswebdoc-url", "https://help.example.com")));
		assertEquals("https://help.example.com/#/docs?softwareId=evm&requestor=inapp&locale=de_DE",
				run(new HelpTag(), page(Locale.GERMANY, "saswebdoc-url", "https://help.example.com/#/docs", "saswebdoc-product", "evm")));

		MockPageContext page = page(Locale.US);
		page.getRequest().setAttribute("camTitle", "Writing Plugin Controller Logic");
		assertTrue(run(new HelpTag(), page).endsWith("&softwareContextId=ui-writing_pluginller_logic"));
	}
}
