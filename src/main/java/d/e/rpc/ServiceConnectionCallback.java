/*
 * Receives connect and disconnect notices for a bound service. Each handler logs the component's
 * short name under the rpc client tag and then throws a NullPointerException.
 */
package d.e.rpc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core.SafeLog;

/**
 * Rpc service connection handler.
 */
public class ServiceConnectionCallback implements ServiceConnection {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        SafeLog.debug(TAG, new StringBuilder("onServiceConnected: ").append(name.toShortString()).toString());
        throw null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the connection is lost while the binding stays active; it takes
        // the same log-then-throw path.
        SafeLog.debug(TAG, new StringBuilder("onServiceDisconnected: ").append(name.toShortString()).toString());
        throw null;
    }

    /**
     * Rpc connection handler tag.
     */
    private static final String TAG = "rpc.RpcClient";
}
