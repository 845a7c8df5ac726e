/*
 * Binder interface with a single call, getToken, laid out like an AIDL-generated interface. Stub
 * is the server side: the service's binder extends it, and onTransact unpacks the API key, calls
 * getToken and writes back the result. Proxy is the client side: it marshals the key into a
 * parcel, transacts, and reads back the token or a rethrown exception. Both sides must agree on
 * the descriptor string and on transaction code 1.
 */
package com.ixnebex.mobilewallet.authorization;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthorization extends IInterface {

    String getToken(String apiKey) throws RemoteException;

    static abstract class Stub extends Binder implements IAuthorization {
        private static final String DESCRIPTOR = "com.ixnebex.mobilewallet.authorization.IAuthorization";
        static final int TRANSACTION_getToken = 1;

        public Stub() {
            this.attachInterface(this, "com.ixnebex.mobilewallet.authorization.IAuthorization");
        }

        /**
         * Returns the local object directly when the binder lives in this process, and wraps a
         * remote binder in a Proxy otherwise.
         */
        public static IAuthorization asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.ixnebex.mobilewallet.authorization.IAuthorization");
                return (IAuthorization) (iin != null && iin instanceof IAuthorization ? (IAuthorization) iin : new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String _result;
            switch (code) {
                case 1:
                    // Checks the descriptor that Proxy wrote with writeInterfaceToken, and rejects
                    // parcels meant for another interface.
                    data.enforceInterface("com.ixnebex.mobilewallet.authorization.IAuthorization");
                    _result = data.readString();
                    String result = this.getToken(_result);
                    // The no-exception header must precede the result, because Proxy calls
                    // readException before it reads the string.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                // The binder framework's interface-descriptor query, answered with this
                // interface's descriptor.
                case 1598968902:
                    reply.writeString("com.ixnebex.mobilewallet.authorization.IAuthorization");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAuthorization {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.ixnebex.mobilewallet.authorization.IAuthorization";
            }

            public String getToken(String apiKey) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.ixnebex.mobilewallet.authorization.IAuthorization");
                    _data.writeString(apiKey);
                    // Flag 0 makes this a two-way call that waits for the reply parcel.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Recycled in finally, so both parcels return to the pool even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
