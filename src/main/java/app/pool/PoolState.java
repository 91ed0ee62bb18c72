package app.pool;

/**
 * Whether a pooled object is in its pool (released) or out of it (acquired).
 */
public class PoolState {
    private volatile boolean inPool;

    public void setInPool(boolean inPool) {
        this.inPool = inPool;
    }
}
