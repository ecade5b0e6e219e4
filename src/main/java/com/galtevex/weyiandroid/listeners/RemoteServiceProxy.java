/*
 * Client-side binder proxy. Each IRemoteService call is packed into a Parcel and sent to the
 * remote binder under a transaction code shared with RemoteServiceStub, and the reply is unpacked,
 * so callers in another process can query the service.
 */
package com.galtevex.weyiandroid.listeners;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteServiceProxy implements IRemoteService{

  private IBinder remote;

  RemoteServiceProxy(android.os.IBinder remote){
    this.remote = remote;
  }

  @Override
  public IBinder asBinder(){
    return this.remote;
  }

  @Override
  public boolean isRunning() throws RemoteException{
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    boolean _result;
    try {
      // The token must equal the stub's descriptor, because the receiving side enforces it before
      // answering.
      _data.writeInterfaceToken(DESCRIPTOR);
      this.remote.transact(RemoteServiceStub.TRANSACTION_isRunning, _data, _reply, 0);
      // Rethrows any exception the remote side wrote into the reply, before the result is read.
      _reply.readException();
      // Booleans travel as ints, and any nonzero value counts as true.
      _result = 0 != _reply.readInt();
    } finally {
      // Parcels are obtained from a pool and returned in finally, even when transact throws.
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public String getStatus() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    String _result;
    try {
      _data.writeInterfaceToken(DESCRIPTOR);
      this.remote.transact(RemoteServiceStub.TRANSACTION_getStatus, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readString();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public boolean isAvailable() throws RemoteException{
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    boolean _result;
    try{
      _data.writeInterfaceToken(DESCRIPTOR);
      this.remote.transact(RemoteServiceStub.TRANSACTION_isAvailable, _data, _reply, 0);
      _reply.readException();
      _result = (0 != _reply.readInt());
    }finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  private static final String DESCRIPTOR = "IRemoteService";
}
