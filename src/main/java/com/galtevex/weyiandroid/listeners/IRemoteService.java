package com.galtevex.weyiandroid.listeners;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface, served by RemoteServiceStub and called remotely through RemoteServiceProxy.
 */
public interface IRemoteService extends IInterface{
  /**
   * @return boolean is running
   */
  boolean isRunning() throws RemoteException;
  /**
   * @return string status
   */
  String getStatus() throws RemoteException;

  /**
   * @return boolean is available
   */
  boolean isAvailable() throws RemoteException;
}
