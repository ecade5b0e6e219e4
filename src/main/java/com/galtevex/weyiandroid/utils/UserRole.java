/*
 * The two roles a user can have; AppConfig.serverMode holds one.
 */
package com.galtevex.weyiandroid.utils;

public enum UserRole {
	CUSTOMER,
	PROVIDER;
}
