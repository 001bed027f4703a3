/*
 * Encodes and decodes punctuation as fixed letter-and-digit tokens, names the three supported
 * device types and builds their stored server URLs, saves and loads a string list in
 * SharedPreferences, and converts date-times between UTC, the device zone and fixed text formats.
 * Everything is static: callers pass an Activity wherever preferences are read or written.
 * giveSpecialCharacterMappedString and giveSpecialCharacterReverseMappedString are meant as a
 * pair, and getDevice and getURL share the device ids declared below.
 */
package com.Honeywell.MAXPROMobile.Models;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.pig.impl.util.ObjectSerializer;

public class DeviceIDMapper {
	/**
	 * Public and non-final, so any caller can switch it at runtime; it is shared by every user of
	 * the class.
	 */
	public static boolean IS_PLAYBACK_SUPPORTED = true;


	/**
	 * SERVERDATEFORMAT is used both to parse incoming UTC strings and to format local dates.
	 * APPDATEFORMAT has no separator between day and hour, so a time of 09:05 follows the day
	 * digits directly as "dd09:05".
	 */
	final static String SERVERDATEFORMAT = "dd-MM-yyyy HH:mm:ss";
	final static String APPDATEFORMAT = "yyyy-MM-ddHH:mm";

	/**
	 * Each constant holds the character that its own name stands for as a token. The two mapping
	 * methods use string literals rather than these constants, so changing a value here does not
	 * change how text is encoded or decoded.
	 */
	public static final	String EXLM902 = "!";
	public static final	String AMPD908 = "&";
	public static final	String CAPP907 = "^";
	public static final	String STAR909 = "*";
	public static final	String OPBR910 = "(";
	public static final	String CLBR911 = ")";

	public static final	String PLUS912 = "+";
	public static final	String EQUL913 = "=";
	public static final	String OPFL914 = "{";
	public static final	String CLFL915 = "}";
	public static final	String OPSQ916 = "[";
	public static final	String CLSQ917 = "]";

	public static final	String PIPE918 = "|";
	public static final	String BSLS919 = "\"";
	public static final	String FSLS920 = "/";
	public static final	String COLN921 = ":";
	public static final	String SCLN922 = ";";
	public static final String SQUT923 = "'";
	public static final String APHO901 = "`";
	public static final String TILD900 = "~";
	public static final String PRAG906 = "%";
	public static final String DOLR905 = "$";
	public static final String HASH904 = "#";
	public static final String ATRT903 = "@";	
	public static final	String DQUT924 = "\"";
	public static final String QUST927 = "?";	
	public static final String LESS925 = "<";	
	public static final String GREAT926 = ">";
	public static final String COMA928 = ",";
	public static final String DOTT929 = ".";
	public static final String UNSC930 = "_";
	public static final String MINS931 = "-";

	/**
	 * Keys and preference file names shared by the preference helpers below;
	 * DEVICE_RELATED_SHAREDPREFERENCES is the file getURL reads from.
	 */
	public static final String WHICH_DEVICE_CALLED = "whichdevicecalled";
	public static final String DEVICE_RELATED_SHAREDPREFERENCES = "DeviceRelated";
	public static final String SETUP_RELATED_SHAREDPREFERENCES = "Setup";
	
	public static final String CONNECTION_FAILED = "Connection Failed.";
	public static final String CONNECTION_FAILED_NW = "Connection Failed. Please check whether device is connected to Proper Network.";
	public static final String SERVER_NOT_RESPONDING = "Server Not Responding , Check                       URL";
	public static final String AUTHENTICATION_FAILED = "Authentication Failed.";
	
	//	Device Names and IDs
	public static final String RAPIDEYE_SERVER_ADDRESS = "rapideyeserveraddress";
	/**
	 * The device ids 0, 1 and 2 are switch labels in getDevice and getURL, so they must stay
	 * distinct compile-time constants.
	 */
	public static final int RAPIDEYE_SERVER_ID = 0;

	public static final String MAXPROCLOUD_SERVER_ADDRESS = "maxprocloudserveraddress";
	public static final int MAXPROCLOUD_ID = 1;

	public static final String CURRENT_MAXPRONVR_IP = "ip";
	public static final String CURRENT_HTTPURLFROMUI = "httpURL";
	public static final int MAXPRONVR_ID = 2;

	public static final String SESSION_ID = "SessionID";
	public static final String DEVICE_SELECTED = "deviceselected";   
	public static final String CAMERA_LIST = "cameraList";
	public static final String SITE_LIST = "sitelist";
	
	public static final String NO_DEVICE_SELECTED = "nodeviceselected";	

	public static final String CURRENT_MAXPRONVR_SITENAME = "SiteName";

	public static final String STARTSEARCHTIME = "Select Search Start Time";
	public static final String ENDSEARCHTIME = "Select Search End Time";
	
	public static final String NO_SITES_ASSOCIATED = "No sites associated with this user";
	//====================================================== Replacing Special Character ======================================================



	public static String giveSpecialCharacterMappedString(String str)
	{
		StringBuilder result = new StringBuilder();
		// An empty string makes current() return DONE at once, giving an empty result; a null
		// string makes the iterator constructor throw NullPointerException.
		StringCharacterIterator iterator = new StringCharacterIterator(str);
		char character = iterator.current();
		while (character != CharacterIterator.DONE ){
			switch(character){
			case '!':
				result.append("EXLM902");
				break;
			case '"':
				result.append("DQUT924");
				break;
			case '#':
				result.append("HASH904");
				break;
			case '$':
				result.append("DOLR905");
				break;
			case '%':
				result.append("PRAG906");
				break;
			case '&':
				result.append("AMPD908");
				break;
			case '\'':
				result.append("SQUT923");
				break;
			case '(':
				result.append("OPBR910");
				break;
			case ')':
				result.append("CLBR911");
				break;
			case '*':
				result.append("STAR909");
				break;
			case '+':
				result.append("PLUS912");
				break;
			case '-':
				result.append("MINS931");
				break;				
			// A slash is kept as is, so this method never emits FSLS920 even though the reverse
			// method decodes it.
			case '/':
				result.append(character);
				break;
			case ':':
				result.append("COLN921");
				break;
			case ';':
				result.append("SCLN922");
				break;
			case '=':
				result.append("EQUL913");
				break;
			case '?':
				result.append("QUST927");
				break;
			case '@':
				result.append("ATRT903");
				break;
			case '[':
				result.append("OPSQ916");
				break;				
			case ']':
				result.append("CLSQ917");
				break;
				case '^':
				result.append("CAPP907");
				break;
			case '_':
				result.append("UNSC930");
				break;
			case '`':
				result.append("APHO901");
				break;				
			case '{':
				result.append("OPFL914");
				break;
			case '}':
				result.append("CLFL915");
				break;
			case '~':
				result.append("TILD900");
				break;
			// Letters, digits, spaces and unlisted characters such as '|', '<', '>', ',', '.' and
			// backslash pass through unchanged. For example, "a-b!" becomes "aMINS931bEXLM902".
			default:
				result.append(character);
				break;
			}
			character = iterator.next();
		}
		return result.toString();


	}

	public static String giveSpecialCharacterReverseMappedString(String str)
	{
		// Null input throws at the first contains call. Every token is letters and digits only, so
		// each replaceAll pattern matches literally. The guards only skip work when a token is
		// absent. Text that already held a token before encoding is decoded too, so encoding
		// "PLUS912" and then decoding gives "+".
		String tempStr = str;
		if(tempStr.contains("AMPD908")){
			tempStr = tempStr.replaceAll("AMPD908","&");
		}
		if(tempStr.contains("APHO901")){
			tempStr = tempStr.replaceAll("APHO901","`");
		}
		if(tempStr.contains("EXLM902")){
			tempStr = tempStr.replaceAll("EXLM902","!");
		}
		if(tempStr.contains("ATRT903")){
			tempStr = tempStr.replaceAll("ATRT903","@");
		}	
		if(tempStr.contains("HASH904")){
			tempStr = tempStr.replaceAll("HASH904","#");
		}
		if(tempStr.contains("DOLR905")){
			// literal replace: a bare "$" is not a valid regex replacement
			tempStr = tempStr.replace("DOLR905","$");
		}

		if(tempStr.contains("PRAG906")){
			tempStr = tempStr.replaceAll("PRAG906","%");
		}

		if(tempStr.contains("CAPP907")){
			tempStr = tempStr.replaceAll("CAPP907","^");
		}

		if(tempStr.contains("STAR909")){
			tempStr = tempStr.replaceAll("STAR909","*");
		}
		if(tempStr.contains("OPBR910")){
			tempStr = tempStr.replaceAll("OPBR910","(");
		}
		if(tempStr.contains("CLBR911")){
			tempStr = tempStr.replaceAll("CLBR911",")");
		}
		if(tempStr.contains("PLUS912")){
			tempStr = tempStr.replaceAll("PLUS912","+");
		}
		if(tempStr.contains("EQUL913")){
			tempStr = tempStr.replaceAll("EQUL913","=");
		}
		if(tempStr.contains("OPFL914")){
			tempStr = tempStr.replaceAll("OPFL914","{");
		}
		if(tempStr.contains("CLFL915")){
			tempStr = tempStr.replaceAll("CLFL915","}");
		}
		if(tempStr.contains("OPSQ916")){
			tempStr = tempStr.replaceAll("OPSQ916","[");
		}
		if(tempStr.contains("CLSQ917")){
			tempStr = tempStr.replaceAll("CLSQ917","]");
		}
		if(tempStr.contains("PIPE918")){
			// PIPE918, LESS925, GREAT926, COMA928 and DOTT929 are decoded although the forward
			// method never produces them, so text encoded elsewhere with these tokens is also
			// restored.
			tempStr = tempStr.replaceAll("PIPE918","|");
		}
		if(tempStr.contains("BSLS919")){
			tempStr = tempStr.replaceAll("BSLS919","\"");
		}
		if(tempStr.contains("FSLS920")){
			tempStr = tempStr.replaceAll("FSLS920","/");
		}
		if(tempStr.contains("COLN921")){
			tempStr = tempStr.replaceAll("COLN921",":");
		}
		if(tempStr.contains("SCLN922")){
			tempStr = tempStr.replaceAll("SCLN922",";");
		}
		if(tempStr.contains("'")){
			tempStr = tempStr.replaceAll("SQUT923","'");
		}
		else if(tempStr.contains("SQUT923")){
			tempStr = tempStr.replaceAll("SQUT923","'");
		}
		if(tempStr.contains("SQUT923")){
			tempStr = tempStr.replaceAll("SQUT923","'");
		}
		if(tempStr.contains("SQUT923")){
			tempStr = tempStr.replaceAll("SQUT923","'");
		}	

		if(tempStr.contains("DQUT924")){
			tempStr = tempStr.replaceAll("DQUT924","\"");
		}

		if(tempStr.contains("LESS925")){
			tempStr = tempStr.replaceAll("LESS925","<");
		}
		if(tempStr.contains("GREAT926")){
			tempStr = tempStr.replaceAll("GREAT926",">");
		}
		if(tempStr.contains("QUST927")){
			tempStr = tempStr.replaceAll("QUST927","?");
		}
		if(tempStr.contains("COMA928")){
			tempStr = tempStr.replaceAll("COMA928",",");
		}
		if(tempStr.contains("DOTT929")){
			tempStr = tempStr.replaceAll("DOTT929",".");
		}
		if(tempStr.contains("UNSC930")){
			tempStr = tempStr.replaceAll("UNSC930","_");
		}	
		// A full round trip works, for example: "x_1" encodes to "xUNSC9301" and decodes back to
		// "x_1".
		if(tempStr.contains("MINS931")){
			tempStr = tempStr.replaceAll("MINS931","-");
		}	

		return tempStr;
	}



	// =======================================================---------------------=======================================================		



	public static String getDevice(int i)
	{
		// Unknown ids give "NA"; the names here are display text only.
		switch(i){
		case RAPIDEYE_SERVER_ID:
			return "RapidEye Server";
		case MAXPROCLOUD_ID:
			return "MAXPRO® Cloud";
		case MAXPRONVR_ID:
			return "MAXPRO® NVR";
		default:
			return "NA";
		}		
	}	


	public static void convertArrayListToSerialisedObjectsToSharedPreference(ArrayList<String> arraylist,String sharedPreferenceName,Activity activity)
	{
		// The list is always stored under the key "SerializedSiteList", whatever list is passed;
		// only the file name varies. A second call with the same file overwrites the first list.
		SharedPreferences prefs = activity.getSharedPreferences(sharedPreferenceName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor ;
		editor = prefs.edit();
		try {
			editor.putString("SerializedSiteList", ObjectSerializer.serialize(arraylist));
		} catch (IOException e1) {

			// On a serialization failure the editor is still committed, leaving any earlier value
			// under the key untouched.
			e1.printStackTrace();
		}
		// commit() writes synchronously and blocks until the file is saved.
		editor.commit();
	}


	public static ArrayList<String> convertSerialisedObjectsToSharedPreferenceToArrayList(String sharedPreferenceName,Activity activity)
	{
		ArrayList<String> descs =  new ArrayList<String>();
		SharedPreferences prefs = activity.getSharedPreferences(sharedPreferenceName, Activity.MODE_PRIVATE);
		try {
			// The default is a serialized empty list, so a missing key deserializes to an empty
			// list rather than null. The cast is unchecked, so any non-list value stored under the
			// key fails with ClassCastException here.
			descs = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString("SerializedSiteList", ObjectSerializer.serialize(new ArrayList<String>())));
		} catch (IOException e) {

			// On an IOException the empty list created above is returned.
			e.printStackTrace();
		}
		return descs;

	}




	public static String getURL(int deviceid,Activity activity)
	{
		SharedPreferences pref;
		switch(deviceid){
		case RAPIDEYE_SERVER_ID:
			pref=activity.getSharedPreferences(DEVICE_RELATED_SHAREDPREFERENCES, Activity.MODE_PRIVATE);
			return pref.getString(RAPIDEYE_SERVER_ADDRESS,"NA");
		case MAXPROCLOUD_ID:
			pref=activity.getSharedPreferences(DEVICE_RELATED_SHAREDPREFERENCES, Activity.MODE_PRIVATE);
			return pref.getString(MAXPROCLOUD_SERVER_ADDRESS,"NA");
		case MAXPRONVR_ID:		
			pref=activity.getSharedPreferences(DEVICE_RELATED_SHAREDPREFERENCES, Activity.MODE_PRIVATE);
			return "http://"+pref.getString(CURRENT_MAXPRONVR_IP				,"NA");
		default:
			return "Na";
		}		
	}



	public static String convertToUTCDateTime(Date localDateTime){
		String strUTCTime = null;
		try{
			TimeZone tz = TimeZone.getTimeZone("UTC");
			// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
			// For example, a local time of 14:30 in a zone at UTC+05:30 is rendered as 09:00.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(APPDATEFORMAT);
			simpleDateFormat.setTimeZone(tz);
			strUTCTime = simpleDateFormat.format(localDateTime);
		} catch (Exception e) {
			Log.e("Error", "Exception :" + e.getMessage());
			e.printStackTrace();			
		}
		// Null when formatting throws, for example when localDateTime is null.
		return strUTCTime;
	}


	public static String convertToDeviceDateTime(String strUTCDateTime){		
		String strLocalTime = null;                
		try{
			TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
			TimeZone deviceTimeZone = TimeZone.getDefault();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SERVERDATEFORMAT);//"dd-MM-yyyy HH:mm:ss"
			simpleDateFormat.setTimeZone(utcTimeZone);
			// The input must match "dd-MM-yyyy HH:mm:ss" and is read as UTC. The formatter is then
			// switched to the device zone, so 09:00:00 UTC becomes 14:30:00 on a UTC+05:30 device;
			// the day can roll over.
			Date utcDateTime = simpleDateFormat.parse(strUTCDateTime);                    
			simpleDateFormat.setTimeZone(deviceTimeZone);
			strLocalTime = simpleDateFormat.format(utcDateTime);           
		} catch (Exception e) {                        
			Log.e("Error", "Exception :" + e.getMessage());
			e.printStackTrace();                        
		}
		// Null when the string cannot be parsed.
		return strLocalTime;
	}


	public static String convertDateToString(Date dateValue){		
		String strDateTime = null;                
		try{	
			// Formats in the device's default zone with the same pattern that
			// convertToDeviceDateTime produces; it returns null on any exception.
			TimeZone dateTimeZone = TimeZone.getDefault();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SERVERDATEFORMAT);//"dd-MM-yyyy HH:mm:ss"
			simpleDateFormat.setTimeZone(dateTimeZone);          
			strDateTime = simpleDateFormat.format(dateValue);           
		} catch (Exception e) {                        
			Log.e("Error", "Exception :" + e.getMessage());
			e.printStackTrace();                        
		}
		return strDateTime;
	}

	public static String forXMLParsing(String aText){
		final StringBuilder result = new StringBuilder();
		final StringCharacterIterator iterator = new StringCharacterIterator(aText);
		char character =  iterator.current();
		while (character != CharacterIterator.DONE ){
			// Angle brackets are kept as they are. Quotes become "&quot;" and "&#039;", and an
			// ampersand becomes ":amp;", so "a&b" turns into "a:amp;b".
			if (character == '<') {
				result.append(character);
			}
			else if (character == '>') {
				result.append(character);
			}
			else if (character == '\"') {
				result.append("&quot;");
			}
			else if (character == '\'') {
				result.append("&#039;");
			}
			else if (character == '&') {
				result.append(":amp;");
			}
			else {
				result.append(character);
			}
			character = iterator.next();

		}
		return result.toString();
	}
	public UUID uuid;
	public static String getGUID(String string)
	{   
		// The argument is ignored. Each call returns a new random version-4 UUID in its
		// 36-character hyphenated form.
		UUID idOne = UUID.randomUUID();
		return idOne.toString();
	}

}
