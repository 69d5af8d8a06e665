/*
 * Defines a two-method callback that reports the outcome of a connection attempt across process
 * boundaries through Binder: a device address and user name on success, or an int state on
 * failure. A caller holding an IBinder gets an IConnectCallback from Stub.asInterface. In the same
 * process that is the local object itself; otherwise it is a Proxy that writes each call into a
 * Parcel and sends it with transact. On the receiving side Stub.onTransact reads the arguments
 * back in the same order and invokes the abstract methods, so both ends must agree on transaction
 * codes and argument order. A process-wide default implementation can serve calls whose transact
 * returns false.
 */
package com.netease.intelligent.scales.modules.bluetooth.connect;

public interface IConnectCallback extends android.os.IInterface
{
  /** Default implementation for IConnectCallback. */
  public static class Default implements IConnectCallback
  {
    /**
     * Both callbacks of Default do nothing, so it works as a no-op placeholder.
     */
    @Override public void onSuccess(java.lang.String deviceAddress, java.lang.String userName) throws android.os.RemoteException
    {
    }
    @Override public void onFail(int connectState) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // Returning null means a Default has no binder; passed as an argument to a remote call it
      // travels as a null binder, and the receiver's asInterface(null) yields null.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IConnectCallback
  {
    /**
     * Proxy writes the descriptor as the interface token and onTransact checks it, so both ends
     * must use the identical string or enforceInterface rejects the call.
     */
    private static final java.lang.String DESCRIPTOR = "com.netease.intelligent.scales.modules.bluetooth.connect.IConnectCallback";
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      // Registering itself under the descriptor lets queryLocalInterface find this object, which
      // is how asInterface skips the Proxy for same-process callers.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.netease.intelligent.scales.modules.bluetooth.connect.IConnectCallback interface,
     * generating a proxy if needed.
     */
    public static IConnectCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Non-null only when obj is a Stub living in this process; a remote binder returns null here
      // and gets wrapped in a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IConnectCallback))) {
        return ((IConnectCallback)iin);
      }
      return new Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // INTERFACE_TRANSACTION is the platform's descriptor query and is answered before any
        // token check.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      switch (code)
      {
        case TRANSACTION_onSuccess:
        {
          // Throws SecurityException when the caller's token differs, before any argument is read.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // Arguments are read in the order Proxy.onSuccess wrote them: address first, then user
          // name.
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onSuccess(_arg0, _arg1);
          // Marks the reply as exception-free; the Proxy's readException consumes this marker.
          reply.writeNoException();
          break;
        }
        case TRANSACTION_onFail:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onFail(_arg0);
          reply.writeNoException();
          break;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }
    private static class Proxy implements IConnectCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onSuccess(java.lang.String deviceAddress, java.lang.String userName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceAddress);
          _data.writeString(userName);
          // Flags 0 makes this a blocking call that waits for the reply parcel.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
          // transact returns false when the remote side did not handle the code; in that case the
          // default implementation, if one was set, takes the call locally instead of reading a
          // reply.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSuccess(deviceAddress, userName);
            return;
          }
          _reply.readException();
        }
        finally {
          // Parcels come from a shared pool, so both are returned on every path, including when an
          // exception is thrown.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onFail(int connectState) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(connectState);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onFail, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onFail(connectState);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static IConnectCallback sDefaultImpl;
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; reordering the methods
     * on only one side would dispatch calls to the wrong method.
     */
    static final int TRANSACTION_onSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onFail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    public static boolean setDefaultImpl(IConnectCallback impl) {
      // Only the first non-null implementation is kept; later calls return false and leave it
      // unchanged.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static IConnectCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onSuccess(java.lang.String deviceAddress, java.lang.String userName) throws android.os.RemoteException;
  public void onFail(int connectState) throws android.os.RemoteException;
}
