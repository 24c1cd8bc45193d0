/*
 * Runnable whose kind 0 clears BillingState.connecting, so a later runWhenReady can start a new
 * connection attempt; any other kind only reads a static int into a local.
 */
package app.billing;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class FlagResetTask implements Runnable {
    public final int kind;

    public FlagResetTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BillingState.connecting = false;
                return;
            default:
                int listenerLimit = AlarmManagerSchedulerBroadcastReceiver.a_2;
                return;
        }
    }
}
