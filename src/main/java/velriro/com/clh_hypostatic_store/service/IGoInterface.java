/*
 * Carries one call, goService(action), across a binder. A Stub subclass implements the call on the
 * serving side. asInterface gives a caller that Stub itself when it lives in the same process, and
 * otherwise a Proxy. The Proxy writes the descriptor and then the string into a parcel and
 * transacts it, and Stub.onTransact reads them back in the same order.
 */
package velriro.com.clh_hypostatic_store.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of GoService, written in the form the aidl tool generates for
 * "interface IGoInterface { void goService(String action); }".
 */
public interface IGoInterface extends IInterface
{
    void goService(String action) throws RemoteException;

    abstract class Stub extends Binder implements IGoInterface
    {
        private static final String DESCRIPTOR = "velriro.com.clh_hypostatic_store.service.IGoInterface";
        static final int TRANSACTION_goService = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it in-process, so same-process callers skip all parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IGoInterface asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGoInterface)
            {
                return (IGoInterface) local;
            }
            // A binder from another process has no local interface, so calls go through a Proxy
            // that marshals them.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code == TRANSACTION_goService)
            {
                // enforceInterface rejects a parcel whose leading token is not DESCRIPTOR. It must
                // mirror writeInterfaceToken in the Proxy, before the string is read.
                data.enforceInterface(DESCRIPTOR);
                goService(data.readString());
                // The Proxy's readException consumes this header, so it returns normally instead
                // of misreading the reply.
                reply.writeNoException();
                return true;
            }
            // Any other code falls through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGoInterface
        {
            private final IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public void goService(String action) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    // Flags 0 make this a blocking call that waits until the Stub's goService has
                    // returned.
                    mRemote.transact(TRANSACTION_goService, data, reply, 0);
                    reply.readException();
                } finally
                {
                    // Both pooled parcels are recycled in finally, so they go back even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
