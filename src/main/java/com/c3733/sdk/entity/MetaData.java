/*
 * Holds the appid that GameSDK.start reads from the manifest meta-data.
 */
package com.c3733.sdk.entity;

public class MetaData {
	public String appid;
}
