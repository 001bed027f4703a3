package com.Honeywell.MAXPROMobile.Models;

/**
 * One entry of the supported device list: its name, the NVR site name and its address; the list
 * position is its device id, so the id passed in is not kept.
 */
public class DeviceInfo {

	private String deviceName;
	private String serverName;
	private String ipAddress;
	/**
	 * Fixed at construction: unlike the other fields it has no setter, so changing the selection
	 * means building a new entry.
	 */
	private boolean selected;

	/**
	 * The id argument is accepted but not stored.
	 */
	public DeviceInfo(int id, String deviceName, String serverName, String ipAddress, boolean selected) {
		this.deviceName = deviceName;
		this.serverName = serverName;
		this.ipAddress = ipAddress;
		this.selected = selected;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
