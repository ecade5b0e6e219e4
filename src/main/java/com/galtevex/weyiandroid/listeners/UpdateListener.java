package com.galtevex.weyiandroid.listeners;

/**
 * Simple listener interface to handle status messages.
 */
public interface UpdateListener extends MessageListener {
  void onDone();
  void onPosition(int position);
}
