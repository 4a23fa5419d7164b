/*
 * Holds SimpleDateFormat patterns with getters, plus helpers that format and parse dates in a
 * chosen time zone. The RFC 1123 getter creates one US-locale formatter and returns that same
 * instance on later calls. The other getters return their field when set and otherwise build a new
 * formatter. Several helpers set the time zone before use, so the shared RFC 1123 formatter keeps
 * whatever zone the last helper gave it.
 */
package se.calnefen.quizkey.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonSimpleDateFormats {
	
	 
	//RFC 1123 style date format
	private static SimpleDateFormat RFC1123formatter = null;
	/**
	 * The getter pairs this with US locale, so day and month names are English whatever the device
	 * language. ZZZ writes a numeric offset such as +0100.
	 */
	public static final String RFC1123 = "EEE',' dd MMM yyyy HH':'mm':'ss ZZZ";
	public static SimpleDateFormat getRFC1123Formatter(){
		if(RFC1123formatter==null)
			RFC1123formatter = new SimpleDateFormat(RFC1123, Locale.US);
		return RFC1123formatter;
	}
	private static SimpleDateFormat UTCFORMATformatter = null;
	public static final String UTCFORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Returns the field when set, otherwise a new formatter in the default locale. The UTC helpers
	 * below set its zone to UTC themselves.
	 */
	public static SimpleDateFormat getUTCFORMATFormatter(){
		if(UTCFORMATformatter!=null)
			return UTCFORMATformatter;
		else 
			return 	new SimpleDateFormat(UTCFORMAT);	
	}
	
	private static SimpleDateFormat TIMESTAMPformatter = null;
	public static final String TIMESTAMP = "yyyyMMddHHmmss";
	public static SimpleDateFormat getTIMESTAMPFormatter(){
		if(TIMESTAMPformatter!=null)
			return TIMESTAMPformatter;
		else 
			return 	new SimpleDateFormat(TIMESTAMP);	
	}
	
	private static SimpleDateFormat ISO8601formatter = null;
	/**
	 * zzz is a general time zone, so formatting writes a short zone name such as CET rather than a
	 * numeric offset.
	 */
	public static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:sszzz";
	public static SimpleDateFormat getISO8601Formatter(){
		if(ISO8601formatter!=null)
			return ISO8601formatter;
		else 
			return new SimpleDateFormat(ISO8601);	
	}
	
	private static SimpleDateFormat DATEformatter = null;
	public static final String DATE_ONLY = "yyyy-MM-dd";
	public static SimpleDateFormat getDATEformatter(){
		if(DATEformatter!=null)
			return DATEformatter;
		else 
			return new SimpleDateFormat(DATE_ONLY);	
	}
	
	private static SimpleDateFormat TIMEformatter = null;
	public static final String TIME_TIME = "HH:mm";
	public static SimpleDateFormat getTIMEformatter(){
		if(TIMEformatter!=null)
			return TIMEformatter;
		else 
			return new SimpleDateFormat(TIME_TIME);	
	}
	
	private static SimpleDateFormat RSSformatter = null;
	public static final String RSS = "EEE, dd MMM yyyy HH:mm:ss";
	public static SimpleDateFormat getRSSFormatter(){
		if(RSSformatter!=null)
			return RSSformatter;
		else 
			return new SimpleDateFormat(RSS, Locale.US);	
	}
	
	private static SimpleDateFormat RATINGformatter = null;
	/**
	 * Writes the literal 'den ' before the day, which has no zero padding, then the month
	 * abbreviated in the default locale, then the year.
	 */
	public static final String RATING = "'den 'd MMM yyyy";
	public static SimpleDateFormat getRATINGFormatter(){
		if(RATINGformatter!=null)
			return RATINGformatter;
		else 
			return new SimpleDateFormat(RATING);	
	}
	
	/**
	 * This overload formats rather than parses. The zone change it makes stays on the formatter it
	 * was given.
	 */
	public static String parse(SimpleDateFormat formatter, Date date){
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter.format(date);
	}
	
	/**
	 * For patterns without a zone field, the text is read as local time in the device's default
	 * zone.
	 */
	public static Date parse(SimpleDateFormat formatter, String date) throws ParseException{
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter.parse(date);
	}
	
	/**
	 * 
	 * @param dateString Date string in RFC 1123 format.
	 */
	public static Date parseRFC1123StringToDate(String dateString) throws ParseException{
   	  // No zone is set here; the ZZZ offset in the text decides the instant.
   	  SimpleDateFormat formatter = getRFC1123Formatter();       
   	  return formatter.parse(dateString);
	}
   
	/**
	* 
	* @param date Date to be formatted in RFC 1123 format.
	*/
	public static String parseRFC1123DateToString(Date date){
	  SimpleDateFormat  formatter = getRFC1123Formatter();
	  formatter.setTimeZone(TimeZone.getDefault());
	  return formatter.format(date);
	} 
   
	/**
	 * 
	 * @param dateString Date string in timestamp format.
	 */
	public static Date parseTimestampStringToDate(String dateString) throws ParseException{
	  	SimpleDateFormat formatter = getTIMESTAMPFormatter();        
	  	return formatter.parse(dateString);
	}
	
	/**
	* 
	* @param date Date to be formatted in timestamp string format.
	*/
	public static String parseTimestampDateToString(Date date){
	  	SimpleDateFormat  formatter =  getTIMESTAMPFormatter();
	  	formatter.setTimeZone(TimeZone.getDefault());
	  	return formatter.format(date);
	} 
	
	/**
	 * Formats the current time as UTC text and parses it back, so the result is now cut to whole
	 * seconds: 5.730 seconds past a minute comes back as 5.000.
	 */
	public static Date GetUTCdatetimeAsDate() throws ParseException
	{
		//note: doesn't check for null
		return parseUTCStringToDate(GetUTCdatetimeAsString());
	} 
	public static String GetUTCdatetimeAsString()
	{	
		return parseUTCDateToString(new Date());
	}
	
	/**
	 * 
	 * @param StrDate Date string in UTC string format.
	 */
	public static Date parseUTCStringToDate(String StrDate) throws ParseException{	
		// note: doesn't check for null
	    SimpleDateFormat dateFormat = getUTCFORMATFormatter();
	    // The UTC pattern has no zone field, so this line alone makes the text be read as UTC.
	    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	    
	    return dateFormat.parse(StrDate);
	}
	
	/**
	 * 
	 * @param date Date to be formatted in UTC string format.
	 */
	public static String parseUTCDateToString(Date date)
	{
		//note: doesn't check for null    
	    SimpleDateFormat sdf = getUTCFORMATFormatter();
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return sdf.format(date);
	}
	/**
	 * 
	 * @param dateString Date string in ISO8601 format.
	 */
	public static Date parseISO8601FullStringToDate(String dateString) throws ParseException{
		// note: doesn't check for null
	  	SimpleDateFormat formatter = getISO8601Formatter();
	  	formatter.setTimeZone(TimeZone.getDefault());
	  	return formatter.parse(dateString);
	}

	/**
	 * 
	 * @param date Date to be formatted in ISO8601 string format.
	 */
	public static String parseISO8601FullDateToString(Date date){
		//note: doesn't check for null
	  	SimpleDateFormat  formatter =  getISO8601Formatter();
	  	formatter.setTimeZone(TimeZone.getDefault());
	  	return formatter.format(date);
	}
}
