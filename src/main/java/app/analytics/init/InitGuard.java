package app.analytics.init;

public class InitGuard {
    /**
     * Every construction throws, so no instance can be obtained through this constructor.
     */
    public InitGuard(){
        throw new RuntimeException("init not called");
    }
}
