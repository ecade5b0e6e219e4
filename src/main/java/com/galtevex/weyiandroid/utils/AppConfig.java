/*
 * Static settings: a server role, a host, and an HTTPS URL built once from that host.
 */
package com.galtevex.weyiandroid.utils;

public class AppConfig{

	public static UserRole serverMode = UserRole.PROVIDER;
	public static String serverHost = "203.0.113.10";
	public static final String serverUrl = "https://"+serverHost+":50002";

}
