package d.e.rpc;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.core.SafeLog;

import com.google.gson.JsonElement;

/**
 * Helpers for the send/reply message protocol used by the rpc library.
 */
public class RpcMessages {

    /**
     * Returns null when the message has no data Bundle or the key is absent.
     */
    public static String getString(final Message msg, final String key) {
        if (msg.getData() != null) {
            return msg.getData().getString(key);
        }
        return null;
    }

    /**
     * Sends a message using the specified messenger.
     *
     * @param messenger is the destination messenger
     * @param msg is the message to send
     */
    public static boolean send(final Messenger messenger, final Message msg) {
        // A RemoteException, such as from a dead receiving process, becomes a false return instead
        // of propagating.
        try {
            messenger.send(msg);
            return true;
        } catch (RemoteException e) {
            SafeLog.warn(TAG, "send: error sending message " + e);
            return false;
        }
    }

    public static boolean reply(final Message msg,
                                final int arg2,
                                final JsonElement data,
                                boolean done) {
        // The request must carry a replyTo messenger; a null one is dereferenced in send.
        Messenger dest = msg.replyTo;
        // The reply uses what 2, copies arg1 from the request, and takes arg2 from the caller.
        Message reply = Message.obtain(null, 2, msg.arg1, arg2);
        Bundle replyData = new Bundle();
        // A null data argument is stored as a null string under the data key.
        replyData.putString("data", (data != null) ? data.toString() : null);
        replyData.putBoolean("done", done);
        reply.setData(replyData);
        return send(dest, reply);
    }

    private static final String TAG = "rpc.RpcMessage";
}
