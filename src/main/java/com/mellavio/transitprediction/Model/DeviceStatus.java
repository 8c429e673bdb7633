/*
 * Plain holder for one device's app status: app name, code, deviceid, gid, a code-allowed flag,
 * two install counts and a remove-ads flag, each read and written through a getter and setter.
 */
package com.mellavio.transitprediction.Model;

public class DeviceStatus {
	String appname;
	String code;
	String deviceid;
	String gid;
	boolean codeallowed;
	int install;
	int totalinstall;
	boolean isremoveads;

	/**
	 * Leaves the strings null, both counts zero and both flags false until the setters run.
	 */
	public DeviceStatus() {

	}

	public String getAppname() {
		return appname;
	}

	public String getCode() {
		return code;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getGid() {
		return gid;
	}

	public int getInstall() {
		return install;
	}

	public int getTotalinstall() {
		return totalinstall;
	}

	public boolean isCodeallowed() {
		return codeallowed;
	}

	/**
	 * This getter reuses the field's name, while the matching setter is setIsremoveads.
	 */
	public boolean isremoveads() {
		return isremoveads;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCodeallowed(boolean codeallowed) {
		this.codeallowed = codeallowed;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setInstall(int install) {
		this.install = install;
	}

	public void setIsremoveads(boolean isremoveads) {
		this.isremoveads = isremoveads;
	}

	public void setTotalinstall(int totalinstall) {
		this.totalinstall = totalinstall;
	}
}
