// Stand-in for Google Play services' ProviderInstaller (Play services are not here): the security
// provider can't be updated, so installIfNeededAsync reports failure to its listener on the main
// looper, with SERVICE_MISSING and no recovery intent.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ProviderInstaller {

    // ConnectionResult.SERVICE_MISSING: Google Play services is not installed.
    private static final int SERVICE_MISSING = 1;

    private ProviderInstaller() {
    }

    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onProviderInstallFailed(SERVICE_MISSING, null);
            }
        });
    }
}
