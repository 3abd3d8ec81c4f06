/*
 * Carries a core jar's version name, version code and describe text.
 */
package com.c3733.sdk.entity;

public class Version {
	public String versionName;
	public int versionCode;
	public String describe;
}
