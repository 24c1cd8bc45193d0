// Stand-in for the event transport library's alarm host (not rebuilt): a plain receiver.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerSchedulerBroadcastReceiver extends BroadcastReceiver {
    public static int a_2;

    /**
     * Empty here; the library's receiver starts an upload.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
