/*
 * Converts epoch-millisecond timestamps and date strings into locale-specific text, always using
 * the time zone the JVM had when the instance was built. Each two-argument format method stores
 * its timestamp and locale in the instance fields and then calls its no-argument twin, which reads
 * only those fields. Callers can therefore either pass values directly or set them with the
 * setters first and call the no-argument form. Every method builds a fresh DateFormat per call, so
 * only the fields themselves are shared mutable state.
 */
package com.ralnoro.hyperic.taglib;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFormatter {	
	/**
	 * Assigned by the constructor and by parseAbout; no format method reads it.
	 */
	private Locale 	inLocale;			/* Locale for parsing */
	private Locale	outLocale;			/* Locale for formatting */	
	/**
	 * Epoch milliseconds read by every no-argument format method; a null here makes those methods
	 * throw NullPointerException.
	 */
	private Long	datetimeLong;		/* Date Time in Long */
	/**
	 * Captured once at construction and installed into each formatter through setCalendar, so
	 * output follows the server's zone, not the client's.
	 */
	private TimeZone hostTimeZone;		/* Host Time Zone */
	
	/* Constructors */
	DateTimeFormatter () {
		this (Locale.getDefault(), Locale.getDefault());
	}
	
	DateTimeFormatter (Long datetimeLong) {
		this (Locale.getDefault(), Locale.getDefault());
		// Chaining first sets the current time, which this line then replaces with the given
		// instant.
		this.datetimeLong = datetimeLong;
	}
	
	DateTimeFormatter (Locale inLocale, Locale outLocale) {
		this.inLocale = inLocale;
		this.outLocale = outLocale;
		// The default instant is construction time, not the time of each later format call.
		datetimeLong = new Long (System.currentTimeMillis());
		hostTimeZone = TimeZone.getDefault();
	}
	
	
	/* Format methods for controlling input and output */
	
	public String formatFooter (Long datelong, Locale l) {
		// The arguments overwrite the fields, so any later no-argument call on this instance
		// reuses this timestamp and locale.
		datetimeLong = datelong;
		outLocale = l;
		return formatFooter();
	}
	
	public String formatFooter () {
		DateFormat df = DateFormat.getDateTimeInstance (DateFormat.MEDIUM, DateFormat.SHORT, outLocale);
		df.setCalendar(Calendar.getInstance(hostTimeZone, outLocale));
		// Appends the zone's long display name in the output locale, choosing the daylight or
		// standard name by whether this instant falls in daylight time.
		return df.format(new Date (datetimeLong.longValue())) + " " +				 
				hostTimeZone.getDisplayName(
						hostTimeZone.inDaylightTime(new Date (datetimeLong.longValue())),
						TimeZone.LONG, outLocale)
				;
	}
     
   public Date parseAbout (String src, Locale inl) throws ParseException  {
		inLocale = inl;
		// The input must match the FULL-date, SHORT-time layout of inLocale, or DateFormat.parse
		// throws ParseException.
		DateFormat df = DateFormat.getDateTimeInstance (DateFormat.FULL, DateFormat.SHORT, inLocale);
		df.setCalendar(Calendar.getInstance(hostTimeZone, inLocale));
		return df.parse(src);
   }
   
   /**
    * The locale argument is not read: parsing always uses English names with this fixed pattern
    * and the JVM default time zone, not hostTimeZone.
    */
   public Date parseAboutSimpleDateFormat (String src, Locale inl)  throws ParseException  {
	   //Wednesday, August 5, 2009 14:32 PM	   
	   return new SimpleDateFormat("EEEE, MMMM dd, yyyy HH:mm a", new Locale("en")).parse(src);
   }
	
	public String formatAbout (Date bdt, Locale outl) {
		outLocale = outl;
		// A null Date throws NullPointerException here before any field is changed except
		// outLocale.
		datetimeLong = bdt.getTime();
		return formatAbout();
	}
	
	public String formatAbout () {
		// Same style as the footer's date part but with the FULL date, and with no zone name
		// appended.
		DateFormat df = DateFormat.getDateTimeInstance (DateFormat.FULL, DateFormat.SHORT, outLocale);
		df.setCalendar(Calendar.getInstance(hostTimeZone, outLocale));
		return df.format (new Date (datetimeLong.longValue()));
	}
	
	public String formatTimeline (Long datelong, Locale outl) {
		datetimeLong = datelong;
		outLocale = outl;
		return formatTimeline();
	}
	
	public String formatTimeline () {
		// The cast assumes the JDK returns a SimpleDateFormat for this locale, which applyPattern
		// below needs.
		SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateTimeInstance (DateFormat.MEDIUM, DateFormat.SHORT, outLocale);
		df.setCalendar(Calendar.getInstance(hostTimeZone, outLocale));
		// Locale.equals is exact, so only plain en and en_US get the fixed numeric pattern; en_GB
		// and other English variants keep their locale's MEDIUM/SHORT layout.
		if (outLocale.equals(new Locale("en", "US")) || outLocale.equals(new Locale("en"))) {
			df.applyPattern("MM/dd/yyyy hh:mm aa");
		}
		
		// The Long is passed directly; DateFormat.format(Object) accepts a Number and treats it as
		// epoch milliseconds.
		return df.format(datetimeLong);
	}
	
	
	public String formatEventDateTime (Long datelong, Locale outl) {
		datetimeLong = datelong;
		outLocale = outl;
		return formatEventDateTime();
	}
	
	public String formatEventDateTime () {
		SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateTimeInstance (DateFormat.MEDIUM, DateFormat.MEDIUM, outLocale);
		df.setCalendar(Calendar.getInstance(hostTimeZone, outLocale));
		if (outLocale.equals(new Locale("en", "US")) || outLocale.equals(new Locale("en"))) {
			// For English this gives two-digit month and day, a four-digit year and a 12-hour
			// clock with seconds and an AM/PM marker.
			df.applyPattern("MM/dd/yyyy hh:mm:ss aa");
		}
		
		return df.format(datetimeLong);
	}
	
	public String formatServerTime (Long datelong, Locale outl) {
		datetimeLong = datelong;
		outLocale = outl;
		return formatServerTime();
	}
	
	public String formatServerTime () {
		// Time only, with no date or zone name; the SHORT style usually omits seconds.
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, outLocale);
		df.setCalendar(Calendar.getInstance(hostTimeZone, outLocale));
		return df.format (new Date(datetimeLong.longValue()));
	}
	
	public String formatServerDate (Long datelong, Locale outl) {
		datetimeLong = datelong;
		outLocale = outl;
		return formatServerDate();
	}
	
	public String formatServerDate () {
		SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, outLocale);
		df.setCalendar(Calendar.getInstance(hostTimeZone, outLocale));
		if (outLocale.equals(new Locale("en", "US")) || outLocale.equals(new Locale("en"))) {
			// Gives a numeric month/day/year for plain en and en_US, in place of the MEDIUM
			// style's abbreviated month name.
			df.applyPattern("MM/dd/yyyy");
		}
		return df.format(datetimeLong);
	}
	
	/**
	 * Tries four parses in order and keeps the first that succeeds: default-locale medium date,
	 * then the Date.toString layout, then both again on a fresh English-locale
	 * formatter. If all four fail, the input is returned unchanged.
	 */
	public String mapDefaultDateTime(String value, Locale outl) {
		/* Assume the date format is default */
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
		// Placeholder that is overwritten only by a successful parse; bok records whether one
		// happened.
		Date resultdate = new Date();
		boolean bok = false;
		/* Default Locale Map */
		try {
			// DateFormat.parse accepts a leading match and ignores trailing text, so a string that
			// starts with a date in this style succeeds here and any time after it is dropped.
			sdf.setCalendar(Calendar.getInstance(hostTimeZone, Locale.getDefault()));
			resultdate = sdf.parse(value);
			bok = true;
		} catch (ParseException e) {
			try {
				// Reuses the same formatter, so day and month names are still matched in the
				// default locale's language.
				sdf.applyPattern("EEE MMM dd HH:mm:ss zzz yyyy");
				resultdate = sdf.parse(value);
				bok = true;
			} catch (ParseException e1) {
				/* Assume the date format is default in English EVM env */
				sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.DEFAULT, Locale.ENGLISH);
				try {
					sdf.setCalendar(Calendar.getInstance(hostTimeZone, Locale.ENGLISH));
					resultdate = sdf.parse(value);
					bok = true;
				} catch (ParseException e2) {
					try {
						sdf.applyPattern("EEE MMM dd HH:mm:ss zzz yyyy");
						resultdate = sdf.parse(value);
						bok = true;
					} catch (ParseException e3) {				
					}
				}
			}
		}
		if (bok) {
			/* en locale for the display of this page */
			String resultstr;
			// For plain en and en_US, Date.toString is used, which renders in the JVM default zone
			// with its own fixed English layout.
			if (outl.equals(new Locale("en", "US")) || outl.equals(new Locale("en"))) {
				resultstr = resultdate.toString();
			} else {
				// Other locales get FULL date and FULL time, which includes the zone, rendered in
				// the host time zone.
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, outl);
				df.setCalendar(Calendar.getInstance(hostTimeZone, outl));
				resultstr = df.format(resultdate);
			}
			return resultstr;
		} else {
			// On total failure the caller gets its input back, so the page shows the raw string.
			return value;
		}
	}
	
	/* Getters, Setters */
	public Locale getInLocale () {
		return this.inLocale;
	}
	
	public void setInLocale (Locale inl) {
		this.inLocale = inl;
	}
	
	public Locale getOutLocale () {
		return this.outLocale;
	}
	
	public void setOutLocale (Locale outl) {
		this.outLocale = outl;
	}
	
	public Long getDatetimeLong () {
		return this.datetimeLong;
	}
	
	public void setDatetimeLong (Long dtl) {
		this.datetimeLong = dtl;
	}
	
	
	/* Main method for self testing */
    public static void main(String[] args) {
        // Default locales and the current time; the self test changes only the output locale and
        // timestamp after this.
        DateTimeFormatter dfr = new DateTimeFormatter ();
        
        /* Self Testing */
        
        System.out.println ("Self testing for DateTimeFormatter:");
        System.out.println (" In Locale: " + dfr.getInLocale().toString());
        System.out.println ("Out Locale: " + dfr.getOutLocale().toString());
        // Footer using the JVM default locale for comparison with the locales below.
        System.out.println ("    Footer: " + dfr.formatFooter());
        
        dfr.setOutLocale(new Locale ("zh", "CN"));
        System.out.println ("Out Locale: " + dfr.getOutLocale().toString());
        System.out.println ("    Footer: " + dfr.formatFooter());
        dfr.setOutLocale(new Locale ("ja", "JP"));
        System.out.println ("Out Locale: " + dfr.getOutLocale().toString());
        System.out.println ("    Footer: " + dfr.formatFooter());
        dfr.setOutLocale(new Locale ("ko", "KR"));
        System.out.println ("Out Locale: " + dfr.getOutLocale().toString());
        System.out.println ("    Footer: " + dfr.formatFooter());
        
        String builddatetimestring = "Tuesday, April 1, 2014 21:12 PM" ;
        Date builddatetime;
		try {
			// Parsed with the fixed English pattern whatever locale is passed; failure leaves
			// null, so the else branch reports it.
			builddatetime = dfr.parseAboutSimpleDateFormat(builddatetimestring, new Locale ("en"));
		} catch (ParseException e) {
			builddatetime = null;
		}
        System.out.println (" Orig String: " + builddatetimestring);
        if (builddatetime != null) {
        	// Formatting the parsed instant through the field shows the setter-then-no-argument
        	// calling order.
        	dfr.setDatetimeLong(builddatetime.getTime());
        	dfr.setOutLocale(new Locale ("zh", "CN"));
        	System.out.println ("  Out Locale: " + dfr.getOutLocale().toString());
	        System.out.println ("       About: " + dfr.formatAbout());
	        dfr.setOutLocale(new Locale ("ja", "JP"));
	        System.out.println ("  Out Locale: " + dfr.getOutLocale().toString());
	        System.out.println ("       About: " + dfr.formatAbout());
	        dfr.setOutLocale(new Locale ("ko", "KR"));
	        System.out.println ("  Out Locale: " + dfr.getOutLocale().toString());
	        System.out.println ("       About: " + dfr.formatAbout());
	        dfr.setOutLocale(new Locale ("en", "US"));
	        System.out.println ("  Out Locale: " + dfr.getOutLocale().toString());
	        System.out.println ("       About: " + dfr.formatAbout());
	        
        } else {
        	System.out.println ("Parse Failed: " + builddatetimestring);
        }
        
        
        /* Dashboard, Alerts, and Utils timeline format */
        Long nowlong = new Long (System.currentTimeMillis());
        // Each two-argument call overwrites the instance's outLocale and timestamp before
        // formatting.
        System.out.println ("  Event Date Time: " + dfr.formatEventDateTime (nowlong, new Locale ("zh", "CN")));
        System.out.println ("  Event Date Time: " + dfr.formatEventDateTime (nowlong, new Locale ("zh", "TW")));
        System.out.println ("  Event Date Time: " + dfr.formatEventDateTime (nowlong, new Locale ("ja", "JP")));
        System.out.println ("  Event Date Time: " + dfr.formatEventDateTime (nowlong, new Locale ("ko", "KR")));
        System.out.println ("  Event Date Time: " + dfr.formatEventDateTime (nowlong, new Locale ("en", "US")));
        System.out.println ("      Server Time: " + dfr.formatServerTime    (nowlong, new Locale ("zh", "CN")));
        System.out.println ("      Server Time: " + dfr.formatServerTime    (nowlong, new Locale ("zh", "TW")));
        System.out.println ("      Server Time: " + dfr.formatServerTime    (nowlong, new Locale ("ja", "JP")));
        System.out.println ("      Server Time: " + dfr.formatServerTime    (nowlong, new Locale ("ko", "KR")));
        System.out.println ("      Server Time: " + dfr.formatServerTime    (nowlong, new Locale ("en", "US")));
        System.out.println ("      Server Date: " + dfr.formatServerDate    (nowlong, new Locale ("zh", "CN")));
        System.out.println ("      Server Date: " + dfr.formatServerDate    (nowlong, new Locale ("zh", "TW")));
        System.out.println ("      Server Date: " + dfr.formatServerDate    (nowlong, new Locale ("ja", "JP")));
        System.out.println ("      Server Date: " + dfr.formatServerDate    (nowlong, new Locale ("ko", "KR")));
        System.out.println ("      Server Date: " + dfr.formatServerDate    (nowlong, new Locale ("en", "US")));

    }
    
}
