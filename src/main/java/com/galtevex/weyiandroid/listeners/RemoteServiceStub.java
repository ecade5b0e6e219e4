/*
 * Server-side base for IRemoteService over Binder. Subclasses implement the three queries, and
 * onTransact decodes each incoming transaction code, calls the matching method and writes its
 * result into the reply. asInterface returns either the local object or a RemoteServiceProxy for
 * the same binder.
 */
package com.galtevex.weyiandroid.listeners;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceStub extends Binder implements IRemoteService{
  private static final String DESCRIPTOR = "IRemoteService";

  @SuppressWarnings("unused")
  public RemoteServiceStub(){
    // Registering under the descriptor lets queryLocalInterface return this object to callers in
    // the same process.
    this.attachInterface(this, DESCRIPTOR);
  }

  @SuppressWarnings("unused")
  public static IRemoteService asInterface(android.os.IBinder binder){
    if(binder == null)return null;
    IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
    // Binders in the same process are used directly; any other binder is wrapped in the
    // parcel-marshalling proxy.
    if(iin != null && (iin instanceof IRemoteService)){
      return (IRemoteService)iin;
    }
    return new RemoteServiceProxy(binder);
  }

  @Override
  public IBinder asBinder() {return this;}

  @Override
  @SuppressWarnings("unused")
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException{
    switch (code){
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_getStatus:
        // Rejects the call unless the sender wrote the same interface token.
        data.enforceInterface(DESCRIPTOR);
        String status = this.getStatus();
        reply.writeNoException();
        reply.writeString(status);
        return true;
      case TRANSACTION_isRunning:
        data.enforceInterface(DESCRIPTOR);
        boolean running = this.isRunning();
        reply.writeNoException();
        reply.writeInt((running?1:0));
        return true;
      case TRANSACTION_isAvailable:
        data.enforceInterface(DESCRIPTOR);
        boolean available = this.isAvailable();
        reply.writeNoException();
        reply.writeInt((available?1:0));
        return true;
    }
    // Codes not listed above fall back to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }

  /**
   * Codes are offsets from FIRST_CALL_TRANSACTION (isRunning 0, getStatus 1, isAvailable 2), and
   * the proxy uses these same constants.
   */
  static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);
  static final int TRANSACTION_isRunning = (IBinder.FIRST_CALL_TRANSACTION + 0);
  static final int TRANSACTION_isAvailable = (IBinder.FIRST_CALL_TRANSACTION + 2);
}
