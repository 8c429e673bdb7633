/*
 * Gathers device and app details into one object. The constructor fills the OS name and the
 * hardware and SDK details from android.os.Build. Username, code, codeallowed, deviceid, version,
 * appname and city stay unset until their setters run.
 */
package com.mellavio.transitprediction.Model;

import android.os.Build;

public class Invt {
	String username;
	String code;
	/**
	 * A boxed Boolean, so it stays null until set, and unboxing a null result throws
	 * NullPointerException.
	 */
	Boolean codeallowed;
	String deviceid;
	String os;
	String device;
	String model;
	String product;
	int osversion;
	String osversion_name;
	/**
	 * A primitive, so it reads zero until setVersion runs.
	 */
	int version;
	String appname;
	String city;


	/**
	 * The Build values are read once here, and setDevice, setModel or setProduct can replace them
	 * later.
	 */
	public Invt() {
		os = "android";
		device = Build.DEVICE;
		model = Build.MODEL;
		product = Build.PRODUCT;
		osversion = Build.VERSION.SDK_INT;
		osversion_name = Build.VERSION.CODENAME;
	}

	public String getAppname() {
		return appname;
	}

	public String getCity() {
		return city;
	}

	public String getCode() {
		return code;
	}

	public Boolean getCodeallowed() {
		return codeallowed;
	}

	public String getDevice() {
		return device;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getModel() {
		return model;
	}

	public String getOs() {
		return os;
	}

	public String getProduct() {
		return product;
	}

	public String getUsername() {
		return username;
	}

	public int getVersion() {
		return version;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCodeallowed(Boolean codeallowed) {
		this.codeallowed = codeallowed;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
