/*
 * Whether the user is off, in the foreground or in the background.
 */
package com.galtevex.weyiandroid.libs;

public enum UserState {
	
	UserStateOff,
	UserStateForeGround,
	UserStateBackGround

}
