/*
 * Plain holder pairing a site's name with its IP text, offering only getters and setters.
 */
package org.Ralberia.MAXPROMobile;

public class SitesData {

	private String siteName;
	private String siteIP;
	
	public String getSiteName() {
		return siteName;
	}
	
	public String getSiteIP() {
		return siteIP;
	}
	
	public void setSiteName(String siteName) {
		this.siteName = siteName;
		
	}
	
	public void setSiteIP(String siteIP) {
		this.siteIP = siteIP;
	}
}
