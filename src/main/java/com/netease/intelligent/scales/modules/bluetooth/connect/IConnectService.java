/*
 * Defines the service side of a connection request: connect takes a device address plus an
 * IConnectCallback to report back through, and disconnect takes no arguments. It follows the same
 * Binder pattern as IConnectCallback. Stub.asInterface returns the local object or a Proxy, the
 * Proxy marshals each call into a Parcel, and Stub.onTransact unmarshals and dispatches it. The
 * callback travels as a strong binder, so the service ends up with a handle through which
 * onSuccess or onFail run back in the caller's process.
 */
package com.netease.intelligent.scales.modules.bluetooth.connect;

public interface IConnectService extends android.os.IInterface
{
  /** Default implementation for IConnectService. */
  public static class Default implements IConnectService
  {
    /**
     * Default.connect ignores both arguments and never calls the callback, so a caller served by
     * Default gets no result.
     */
    @Override public void connect(java.lang.String deviceAddress, IConnectCallback cb) throws android.os.RemoteException
    {
    }
    @Override public void disconnect() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IConnectService
  {
    private static final java.lang.String DESCRIPTOR = "com.netease.intelligent.scales.modules.bluetooth.connect.IConnectService";
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      // Registering under the descriptor is what lets asInterface return this object directly to
      // callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.netease.intelligent.scales.modules.bluetooth.connect.IConnectService interface,
     * generating a proxy if needed.
     */
    public static IConnectService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A local hit avoids parcelling entirely; a remote binder falls through to a new Proxy.
      if (((iin!=null)&&(iin instanceof IConnectService))) {
        return ((IConnectService)iin);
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
        // Answers the platform's descriptor query before any interface token is enforced.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      switch (code)
      {
        case TRANSACTION_connect:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          IConnectCallback _arg1;
          // The callback arrives as a raw binder and is wrapped by
          // IConnectCallback.Stub.asInterface. A null binder becomes a null callback, and a
          // callback from another process becomes a Proxy whose calls go back over Binder.
          _arg1 = IConnectCallback.Stub.asInterface(data.readStrongBinder());
          this.connect(_arg0, _arg1);
          reply.writeNoException();
          break;
        }
        case TRANSACTION_disconnect:
        {
          data.enforceInterface(descriptor);
          // disconnect carries no payload beyond the interface token.
          this.disconnect();
          reply.writeNoException();
          break;
        }
        default:
        {
          // Unknown codes go to the Binder base class, which reports them as unhandled.
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }
    private static class Proxy implements IConnectService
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
      @Override public void connect(java.lang.String deviceAddress, IConnectCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(deviceAddress);
          // Only the callback's binder is sent; a null cb, or one whose asBinder returns null such
          // as IConnectCallback.Default, reaches the service as null.
          _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
          // On an unhandled transaction the original cb object, not its binder, goes to the local
          // default implementation.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().connect(deviceAddress, cb);
            return;
          }
          // Rethrows, in this process, an exception that the remote onTransact recorded in the
          // reply.
          _reply.readException();
        }
        finally {
          // Both pooled parcels are released on every exit path, including exceptions from
          // transact.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void disconnect() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().disconnect();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static IConnectService sDefaultImpl;
    }
    /**
     * Codes follow declaration order from FIRST_CALL_TRANSACTION and must match on both ends.
     */
    static final int TRANSACTION_connect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_disconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    public static boolean setDefaultImpl(IConnectService impl) {
      // Only the first non-null implementation is accepted; later calls return false.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static IConnectService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void connect(java.lang.String deviceAddress, IConnectCallback cb) throws android.os.RemoteException;
  public void disconnect() throws android.os.RemoteException;
}
