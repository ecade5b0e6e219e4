/*
 * TextBlock queues Client items for sending and treats items from other roles as received.
 */
package com.galtevex.weyiandroid.libs;

//----------------------------------------------------------------
public enum Role {

	Client,
	Provider
}
//----------------------------------------------------------------
