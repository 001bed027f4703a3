/*
 * A SAX handler that collects the text of a fixed set of elements from parsed XML into public
 * strings and lists. startElement turns on one capture flag for a recognised element and clears
 * the rest. characters then routes each text chunk to the field or list of whichever flag is on,
 * and endElement clears that flag again. isTextContinued is reset at every element boundary, which
 * lets the chunks of one text run be joined. The results are read from the public fields once
 * parsing has finished.
 */
package org.Ralberia.MAXPROMobile;

import android.content.SharedPreferences;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentHandler extends DefaultHandler {
	
	/**
	 * Capture flags; startElement leaves at most one of them true at a time.
	 */
	boolean isSessionID=false;
	boolean isSites = false;
    boolean isPlaybackSupported=false;	
	boolean isPlaybackEnabled = true;
	boolean isCameras=false;
	boolean isAuthentication=false;
	boolean isStreamError = false;
	boolean isDiscoveryError = false;
	boolean isRenewSession = false;
	/** True while more text of the same element arrives, so it is joined to the text before it. */
	boolean isTextContinued = false;
	
	/**
	 * Each stays null until text of its matching element arrives.
	 */
	public String mAuthentication = null;
	public String mStreamError = null;
	public String mDiscoveryError = null;
	public String mSessionID = null;
	public String mPlaybackSupport = null;
	public String mRenewSession = null;
	
	private SharedPreferences devicepreference= null;
	
	/**
	 * One entry per text run under Sites or Cameras.
	 */
	public ArrayList<String> siteList = new ArrayList<String>();
	public ArrayList<String> cameraList = new ArrayList<String>();
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		 super.startElement(uri, localName, qName, attributes);
		 // Every element boundary starts a new text run, so the next chunk replaces a value rather
		 // than extending it.
		 isTextContinued = false;
		 
		 // Unrecognised elements leave the flags as they are, so text inside a child of Sites is
		 // still captured. For example, <Sites><Site>A</Site><Site>B</Site></Sites> yields the
		 // siteList entries "A" and "B".
		 if("SessionID".equals(localName)){
		 	isSessionID = true;
		 	isSites = false;
		 	isCameras = false;
		 	isAuthentication=false;
		 	isStreamError = false;
		 	isDiscoveryError = false;
		 	isPlaybackSupported = false;
		 	isRenewSession = false;
		 }else if("Sites".equals(localName)){
			isSites = true;
			isSessionID = false;
		 	isCameras = false;
		 	isAuthentication=false;
		 	isStreamError = false;
		 	isDiscoveryError = false;
		 	isPlaybackSupported = false;
		 	isRenewSession = false;
		}else if("Cameras".equals(localName)){
			isCameras = true;
			isSessionID = false;
			isSites = false;
			isAuthentication=false;
		 	isStreamError = false;
		 	isDiscoveryError = false;
		 	isPlaybackSupported = false;
		 	isRenewSession = false;
		}else if("Authentication".equals(localName)){
			isCameras = false;
			isSessionID = false;
			isSites = false;
			isAuthentication=true;
		 	isStreamError = false;
		 	isDiscoveryError = false;
		 	isPlaybackSupported = false;
		 	isRenewSession = false;
		}else if("StreamError".equals(localName)){
			isCameras = false;
			isSessionID = false;
			isSites = false;
			isAuthentication = false;
			isStreamError = true;
			isDiscoveryError = false;
			isPlaybackSupported = false;
			isRenewSession = false;
		}else if("DiscoveryError".equals(localName)){
			isCameras = false;
			isSessionID = false;
			isSites = false;
			isAuthentication= false;
			isStreamError = false; 
			isDiscoveryError = true;
			isPlaybackSupported = false;
			isRenewSession = false;
		}else if("Playback".equals(localName)){
			isCameras = false;
			isSessionID = false;
			isSites = false;
			isAuthentication= false;
			isStreamError = false; 
			isDiscoveryError = false;
			isPlaybackSupported = true;
			isRenewSession = false;
		}else if("RenewSession".equals(localName)){
			isCameras = false;
			isSessionID = false;
			isSites = false;
			isAuthentication= false;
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
		isTextContinued = false;
        // Only the closing element's own flag is cleared, so closing an unrecognised child leaves
        // the parent's flag on.
        if("SessionID".equals(localName)){
		 	isSessionID = false;
		 }else if("Sites".equals(localName)){
			isSites = false;
		}else if("Cameras".equals(localName)){
			isCameras = false;
		}else if("Playback".equals(localName)){
			isPlaybackSupported = false;
		}else if("Authentication".equals(localName)){
			isAuthentication = false;
		}else if("StreamError".equals(localName)){
			isStreamError = false;
		}else if("DiscoveryError".equals(localName)){
			isDiscoveryError = false;
		}else if("RenewSession".equals(localName)){
			isRenewSession = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch,start,length);
		// These are separate ifs, but at most one flag is on, so each chunk goes to a single
		// target.
		if(isPlaybackSupported){
			mPlaybackSupport = appendText(mPlaybackSupport, new String(ch,start,length));
		}
		if(isSessionID){
			mSessionID = appendText(mSessionID, new String(ch,start,length));
		}
		if(isSites){
			appendText(siteList, new String(ch,start,length));	
		}
		if(isCameras){
			appendText(cameraList, new String(ch,start,length));
		}
		if(isAuthentication){
			mAuthentication = appendText(mAuthentication, new String(ch,start,length));
		}
		if(isDiscoveryError){
			mDiscoveryError = appendText(mDiscoveryError, new String(ch,start,length));
		}
		if(isStreamError){
			mStreamError = appendText(mStreamError, new String(ch,start,length));
		}
		if(isRenewSession){
			mRenewSession = appendText(mRenewSession, new String(ch,start,length));
		}
		// Marks that the next chunk belongs to the same run unless an element boundary comes
		// first.
		isTextContinued = true;
	}

	/** The parser may hand one element's text in several pieces; they are joined here. */
	private String appendText(String previous, String text) {
		// For example, a SessionID split into "ab" and "cd" gives "abcd". A later SessionID
		// element replaces the value, because its first chunk arrives with the flag reset.
		return isTextContinued ? previous + text : text;
	}

	/**
	 * A continued chunk extends the last entry. The list is never empty at that point: the flag is
	 * true only after an earlier chunk in the same run, and that chunk, with the same capture flag
	 * on, added an entry.
	 */
	private void appendText(ArrayList<String> list, String text) {
		if (isTextContinued)
			list.set(list.size() - 1, list.get(list.size() - 1) + text);
		else
			list.add(text);
	}
}
