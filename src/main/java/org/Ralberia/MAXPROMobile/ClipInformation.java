/*
 * Holds one clip's id, URL, start and end times, duration and event kind as strings, serializable
 * for intent extras.
 */
package org.Ralberia.MAXPROMobile;

import java.io.Serializable;

public class ClipInformation implements Serializable {
	private static final long serialVersionUID = -6312342598179910544L;
	public String CLIPID;
	public String CLIPURL;
	public String STARTTIMEDATE;
	public String ENDTIMEDATE;
	public String DURATION;
	public String KINDOFEVENT;

}
