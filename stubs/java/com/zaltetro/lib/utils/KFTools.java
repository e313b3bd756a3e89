/*
 * Stand-in for the chat SDK's KFTools (com.zaltetro.lib.utils), outside code that cannot be had:
 * the chat service's names.
 */
package com.zaltetro.lib.utils;

public class KFTools {
	public static final String APP_NAME = "wayou";
	public static final String DOMAIN = "@im-host.example";
	public static final String APP_MUC_DOMAIN = "conference.im-host.example";
	public static final String APP_AT_MUC_DOMAIN = "@" + APP_MUC_DOMAIN;
}
