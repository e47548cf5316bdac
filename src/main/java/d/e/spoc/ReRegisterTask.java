/*
 * Runnable that checks the state of its SPOC instance: any state other than STOPPED reaches the
 * throwing branch, while STOPPED only logs.
 */
package d.e.spoc;

import com.lanretro.spoc.SPOC;

import app.core.SafeLog;

/**
 * Runnable that re-registers SPOC unless it is stopped.
 */
public class ReRegisterTask implements Runnable {

    /**
     * Must be set before run is called, because run reads its state straight away.
     */
    public SPOC spoc;

    @Override
    public void run() {
        SafeLog.debug("SPOC", "re-register SPOC in runnable, state = " + spoc.state);
        if (spoc.state != SPOC.SPOCState.STOPPED) {
            throw null;
        } else {
            SafeLog.debug("SPOC",
                "Expected state is REGISTERING, however current state is " + spoc.state
                    + ", do nothing");
        }
    }
}
