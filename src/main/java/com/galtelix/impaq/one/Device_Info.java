/*
 * Holds the settings of one device as plain fields with getters and setters, and does no
 * validation. Six of the fields match DEVICE columns.
 */
package com.galtelix.impaq.one;

public class Device_Info {

	private String ip_Addr;
	private int port;
	private String device_Name;
	private String site_Id;
	private String site_Passwd;
	private int ch_No;
	/**
	 * Unlike the other six fields, this one has no matching DEVICE column.
	 */
	private int selected_CH_No;


	public int getSelected_CH_No() {
		return selected_CH_No;
	}

	public String getDeviceName() {
		return device_Name;
	}

	public String getIP_Addr() {
		return ip_Addr;
	}
	
	public int getPort()
	{
		return port;
	}

	public String getSiteID() {
		return site_Id;
	}

	public String getSitePassword() {
		return site_Passwd;
	}

	public int getCH() {
		return ch_No;
	}

	public void setDeviceName(String deviceName) {
		device_Name = deviceName;
	}

	public void setIP_Addr(String IP_URL_Addr) {
		ip_Addr = IP_URL_Addr;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	public void setCH_No(int ch_No) {
		this.ch_No = ch_No;
	}

	public void setSiteID(String site_ID) {
		site_Id = site_ID;
	}

	public void setSelected_CH_No(int selected_CH_No) {
		this.selected_CH_No = selected_CH_No;
	}

	public void setSitePasswd(String site_Passwd) {
		this.site_Passwd = site_Passwd;
	}

}
