/*
 * Passes the system back-gesture callback on to the activity's goBack method, using the activity
 * given at construction.
 */
package app.billing;

import android.window.OnBackInvokedCallback;

import com.fenvabex.raytraceme.MainActivity;

public final class BackInvokeCallback implements OnBackInvokedCallback {

    public final MainActivity activity;

    public BackInvokeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        this.activity.goBack();
    }
}
