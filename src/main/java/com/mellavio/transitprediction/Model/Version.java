/*
 * Holds an app version code, a force flag, a minimum forced version and a database version.
 */
package com.mellavio.transitprediction.Model;

public class Version {
	int dbVersion, versionCode, minVersionForce;
	boolean isForce;

	/**
	 * Sets only versionCode and isForce, so dbVersion and minVersionForce stay zero until their
	 * setters run.
	 */
	public Version(int versionCode, boolean isForce) {
		this.versionCode = versionCode;
		this.isForce = isForce;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public int getMinVersionForce() {
		return minVersionForce;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public boolean isForce() {
		return isForce;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public void setIsForce(boolean isForce) {
		this.isForce = isForce;
	}

	public void setMinVersionForce(int minVersionForce) {
		this.minVersionForce = minVersionForce;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
