package d.e.rpc;

/**
 * Rpc service client.
 */
public class RpcClient {

    /**
     * Declares no methods, so implementers need not provide anything.
     */
    public interface Listener {
    }

    public static class Holder {
    }
}
