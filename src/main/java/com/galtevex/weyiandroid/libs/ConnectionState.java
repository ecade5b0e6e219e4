/*
 * Values held in WeyiConnection.state; candidate replies set NotStarted or Confirmed, and service
 * lists are applied only in Waiting.
 */
package com.galtevex.weyiandroid.libs;

public enum ConnectionState {
	NotStarted, Waiting, RequestStarted, Confirmed, Calling, CallFail, Connected, Finish
}
