package com.galtevex.weyiandroid.listeners;

/**
 * Callback for state changes in headset.
 */
public interface HeadsetListener {
  /**
   * @param plugged -- true indicates headset is connected
   *                   false indicates headset is disconnected
   */
  void onHeadsetChanged(boolean plugged);
}
