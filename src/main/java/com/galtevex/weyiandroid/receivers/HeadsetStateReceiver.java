/*
 * Tracks wired headset plugging and Bluetooth device connection broadcasts. Each result is saved
 * through SettingsManager, and the receiving context, which must implement HeadsetListener, is
 * told when the state flips. The connected flag on this instance makes listener calls fire only on
 * changes, while the stored setting is written on every handled event.
 */
package com.galtevex.weyiandroid.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.listeners.HeadsetListener;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.Logger2;

/**
 * Broadcast receiver for Bluetooth and Headphone State.
 *
 */
public class HeadsetStateReceiver extends BroadcastReceiver {
  private HeadsetListener listener;
  /**
   * Last state seen by this receiver instance; only events that change it reach the listener.
   */
  private boolean connected = false;
  @Override
  public void onReceive(Context context, Intent intent) {
    // The cast throws ClassCastException when the context does not implement HeadsetListener.
    listener = (HeadsetListener) context;
    String action = intent.getAction();
    SettingsManager shared = new SettingsManager (context);
    if(action.equals(Intent.ACTION_HEADSET_PLUG)){
      // A missing extra yields -1, which falls to the default branch and counts as unplugged.
      int state = intent.getIntExtra("state", -1);
      switch (state) {
        case 0:
          // Example: state 0 while connected calls onHeadsetChanged(false); a second state 0 only
          // rewrites the setting.
          if(connected && listener != null) {
            listener.onHeadsetChanged(false);
          }
          shared.setHeadSetState(false); connected = false;
          Logger2.getInstance().log("Headset is unplugged.", 'd', "Nimbo-HeadSetStateRcv", false);
          break;
        case 1:
          // A repeated plug event while connected is already true skips the callback but still
          // stores true.
          if(!connected && listener != null) {
            listener.onHeadsetChanged(true);
          }
          shared.setHeadSetState(true); connected = true;
          Logger2.getInstance().log("Headset is plugged.", 'd', "Nimbo-HeadSetStateRcv", false);
          break;
        default:
          if(connected && listener != null) {
            listener.onHeadsetChanged(false);
          }
          shared.setHeadSetState(false); connected = false;
          Logger2.getInstance().log("I have no idea what the plugged headset state is.", 'd', "Nimbo-HeadSetStateRcv", false);
          break;
      }
    }else{
      // The device is dereferenced for its name in each handled Bluetooth branch, so those
      // broadcasts must carry this extra.
      final BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      // Discovery finding any device is treated the same as a connection.
      if(BluetoothDevice.ACTION_FOUND.equals(action)) { // when discovery finds a device
        if(!connected && listener != null) {
          listener.onHeadsetChanged(true);
        }
        shared.setHeadSetState(true); connected = true;
        Logger2.getInstance().log(device.getName() + " Device found", 'd', "Nimbo-HeadSetStateRcv", false);
      } else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) { // a device has been connected
        if(!connected && listener != null) {
          listener.onHeadsetChanged(true);
        }
        shared.setHeadSetState(true); connected = true;
        Logger2.getInstance().log(device.getName() + " Device is now connected", 'd', "Nimbo-HeadSetStateRcv", false);
      } else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) { // a device is about to disconnect
        // A disconnect request counts as disconnected right away, before the actual disconnect
        // broadcast arrives.
        if(connected && listener != null) {
           listener.onHeadsetChanged(false);
        }
        shared.setHeadSetState(false); connected = false;
        Logger2.getInstance().log(device.getName() + " Device is about to disconnect", 'd', "Nimbo-HeadSetStateRcv", false);
      } else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) { // a device has disconnected
        if(connected && listener != null) {
          listener.onHeadsetChanged(false);
        }
        shared.setHeadSetState(false); connected = false;
        Logger2.getInstance().log(device.getName() + " Device has disconnected", 'd', "Nimbo-HeadSetStateRcv", false);
      }
    }
  }
  /**
   * Reflects only the broadcasts this instance has handled, and starts false.
   */
  public boolean isConnected(){return connected;}
}
