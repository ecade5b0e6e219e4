/*
 * Android Binder that hands a bound client the WeyiConnection it was created with.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Binder;

public class ConnectionBinder extends Binder {
	final WeyiConnection connection;
	public ConnectionBinder(WeyiConnection connection) {
		this.connection = connection;
	}
	public WeyiConnection getConnection() {
		return connection;
	}
}
