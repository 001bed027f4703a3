package org.Ralberia.MAXPROMobile;

import android.content.SharedPreferences;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that copies text from known response elements into public fields and lists. It
 * keeps one set of flags, so it expects these elements not to nest.
 */
public class XMLContentHandler extends DefaultHandler {
	
	boolean isSessionID=false;
	boolean isSites = false;
    /**
     * Playback starts true, so text that arrives before any known element is stored in
     * mPlaybackSupport.
     */
    boolean isPlaybackSupported=true;	
	boolean isPlaybackEnabled = true;
	boolean isCameras=false;
	boolean isAuthError=false;
	boolean isStreamError = false;
	boolean isDiscoveryError = false;
	boolean isRenewSession = false;
	
	public String mAuthError = null;
	public String mStreamError = null;
	public String mDiscoveryError = null;
	public String mSessionID = null;
	public String mPlaybackSupport = null;
	public String mRenewSession = null;
	
	private SharedPreferences devicepreference= null;
	
	public ArrayList<String> siteList = new ArrayList<String>();
	public ArrayList<String> cameraList = new ArrayList<String>();
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		 super.startElement(uri, localName, qName, attributes);
		 
		 // Each known start tag turns on its own flag and clears the others, so text goes to one
		 // target at a time.
		 if("SessionID".equals(localName)){
		 	isSessionID = true;
		 	isSites = false;
		 	isCameras = false;
		 	isAuthError=false;
		 	isStreamError = false;
		 	isDiscoveryError = false;
		 	isPlaybackSupported = false;
		 	isRenewSession = false;
		 }else if("Sites".equals(localName)){
			isSites = true;
			isSessionID = false;
		 	isCameras = false;
		 	isAuthError=false;
		 	isStreamError = false;
		 	isDiscoveryError = false;
		 	isPlaybackSupported = false;
		 	isRenewSession = false;
		}else if("Cameras".equals(localName)){
			isCameras = true;
			// Cameras also sets isSessionID, so text inside Cameras both overwrites mSessionID and
			// adds to cameraList.
			isSessionID = true;
			isSites = false;
			isAuthError=false;
		 	isStreamError = false;
		 	isDiscoveryError = false;
		 	isPlaybackSupported = false;
		 	isRenewSession = false;
		}else if("Authentication".equals(localName)){
			isCameras = false;
			isSessionID = false;
			isSites = false;
			isAuthError=true;
		 	isStreamError = false;
		 	isDiscoveryError = false;
		 	isPlaybackSupported = false;
		 	isRenewSession = false;
		}else if("StreamError".equals(localName)){
			isCameras = false;
			isSessionID = false;
			isSites = false;
			isAuthError = false;
			isStreamError = true;
			isDiscoveryError = false;
			isPlaybackSupported = false;
			isRenewSession = false;
		}else if("DiscoveryError".equals(localName)){
			isCameras = false;
			isSessionID = false;
			isSites = false;
			isAuthError= false;
			isStreamError = false; 
			isDiscoveryError = true;
			isPlaybackSupported = false;
			isRenewSession = false;
		}else if("Playback".equals(localName)){
			isCameras = false;
			isSessionID = false;
			isSites = false;
			isAuthError= false;
			isStreamError = false; 
			isDiscoveryError = false;
			isPlaybackSupported = true;
			isRenewSession = false;
		}else if("RenewSession".equals(localName)){
			isCameras = false;
			isSessionID = false;
			isSites = false;
			isAuthError= false;
			isStreamError = false; 
			isDiscoveryError = false;
			isPlaybackSupported = false;
			isRenewSession = true;
		}
	}
	 
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		super.endElement(uri, localName, qName);
        // Authentication, StreamError, DiscoveryError and RenewSession have no end case here.
        // Their flags stay on until another known element starts, so later text keeps overwriting
        // their fields.
        if("SessionID".equals(localName)){
		 	isSessionID = false;
		 }else if("Sites".equals(localName)){
			isSites = false;
		}else if("Cameras".equals(localName)){
			isCameras = false;
		}else if("Playback".equals(localName)){
			isPlaybackSupported = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch,start,length);
		if(isPlaybackSupported){
			mPlaybackSupport = new String(ch,start,length);
		}
		if(isSessionID){
			mSessionID = new String(ch,start,length);
		}
		if(isSites){
			siteList.add(new String(ch,start,length));	
		}
		if(isCameras){
			cameraList.add(new String(ch,start,length));
		}
		if(isAuthError){
			mAuthError = new String(ch,start,length);
		}
		if(isDiscoveryError){
			mDiscoveryError = new String(ch,start,length);
		}
		if(isStreamError){
			mStreamError = new String(ch,start,length);
		}
		if(isRenewSession){
			mRenewSession = new String(ch,start,length);
		}
	}
}
