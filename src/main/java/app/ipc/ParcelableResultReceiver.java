/*
 * Wraps an IResultReceiver binder so result codes and bundles can be passed between processes as a
 * Parcelable. Reading from a parcel yields a receiver whose send forwards to the other side.
 * Writing to a parcel sends the existing binder, or first creates a local ReceiverStub whose calls
 * land in onReceive, either directly or posted through the handler as a Delivery. The only
 * constructor sets async to false and handler to null.
 */
package app.ipc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.os.IResultReceiver;

import androidx.annotation.RestrictTo;

@SuppressLint("BanParcelableUsage")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class ParcelableResultReceiver  implements Parcelable {

    public final boolean async;
    public final Handler handler;
    public IResultReceiver receiver;

    /**
     * Rebuilds a receiver from a parcel produced by writeToParcel by turning the strong binder
     * back into an IResultReceiver.
     */
    public ParcelableResultReceiver(Parcel parcel) {
        this.async = false;
        this.handler = null;
        receiver = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    public void send(int resultCode, Bundle data) {
        if (async) {
            if (handler != null) {
                handler.post(new Delivery(resultCode, data));
            } else {
                onReceive(resultCode, data);
            }
            return;
        }

        // With async false, send always takes this path; a RemoteException is caught and send
        // returns normally.
        if (receiver != null) {
            try {
                receiver.send(resultCode, data);
            } catch (RemoteException e) {
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Holding the lock keeps two concurrent writes from creating two different stubs for one
        // receiver.
        synchronized (this) {
            if (receiver == null) {
                receiver = new ReceiverStub();
            }
            out.writeStrongBinder(receiver.asBinder());
        }
    }

    public static final Creator<ParcelableResultReceiver> CREATOR = new Creator<ParcelableResultReceiver>() {
        @Override
        public ParcelableResultReceiver createFromParcel(Parcel source) {
            return new ParcelableResultReceiver(source);
        }

        @Override
        public ParcelableResultReceiver[] newArray(int size) {
            return new ParcelableResultReceiver[size];
        }
    };

    public void onReceive(int resultCode, Bundle resultData) {
    }

    public class ReceiverStub extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle data) {
            // With no handler, onReceive runs on whichever thread delivered the incoming call.
            if (handler != null) {
                handler.post(new Delivery(resultCode, data));
            } else {
                onReceive(resultCode, data);
            }
        }
    }

    public class Delivery implements Runnable {
        public final int resultCode;
        public final Bundle resultData;

        public Delivery(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceive(resultCode, resultData);
        }
    }
}
