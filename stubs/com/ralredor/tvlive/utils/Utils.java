package com.ralredor.tvlive.utils;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the host app's Utils, which ImportPopup loads by name: it broadcasts from the
 * application, here Robolectric's.
 */
public class Utils {

    public static void sendBroadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
    }
}
