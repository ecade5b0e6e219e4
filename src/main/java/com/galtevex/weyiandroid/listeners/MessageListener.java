/*
 * Listener that receives one text message per call; ApiCallback and UpdateListener extend it.
 */
package com.galtevex.weyiandroid.listeners;

public interface MessageListener {
  void onMessage(String message);
}
