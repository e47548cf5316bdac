/*
 * Handles messages for an rpc Handler. It logs each message code, throws a NullPointerException
 * for code 2, and otherwise reports the message as handled.
 */
package d.e.rpc;

import android.os.Handler;
import android.os.Message;

import app.core.SafeLog;

/**
 * Rpc messenger event callback.
 */
public class MessageCallback implements Handler.Callback {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleMessage(Message msg) {
        SafeLog.debug(TAG, new StringBuilder("handleMessage: msg=").append(msg.what).toString());
        switch (msg.what) {
            case 2:
                throw null;
            default:
                break;
        }
        // Returning true stops the Handler from calling its own handleMessage.
        return true;
    }

    /**
     * Rpc event handler tag.
     */
    private static final String TAG = "rpc.RpcClient";
}
