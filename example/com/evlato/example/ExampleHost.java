/*
 * Runs the library the way a host app would, under Robolectric and beside the local share-code
 * server. HostActivity prepares cached data in onCreate and then builds a ClipboardWatcher. The
 * watcher is checked on every resume and released on destroy, so the activity lifecycle drives
 * when a copied code can bring up the popup. The static helpers put text on the clipboard, drive
 * the main looper and read the shown popup, and the tests reuse them. The start test may copy the
 * share.code property and then prints whether the popup appeared.
 */
package com.evlato.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlato.data.CachePreparer;
import com.evlato.data.ReflectUtils;
import com.evlato.ui.ClipboardWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import sharecode.ShareCodeServer;

/**
 * The start: a host Activity that does the host app's part, run under Robolectric beside the
 * stand-in share-code server.
 * mvn test -Dtest=ExampleHost [-Dshare.code=AB12CD]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** Does what the host app does with the library. */
    public static class HostActivity extends Activity {
        /**
         * Set in onCreate, so it is non-null by the time onResume and onDestroy run in the normal
         * lifecycle order.
         */
        private ClipboardWatcher watcher;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CachePreparer.checkBakChannel(this);
            CachePreparer.copyStreamsToCache(this);
            new CachePreparer().prepareShareData(this);
            watcher = new ClipboardWatcher(getApplicationContext());
        }

        @Override
        protected void onResume() {
            super.onResume();
            // Runs on every resume, so a code copied while the activity was paused is checked once
            // it returns.
            watcher.checkAndShow(this);
        }

        @Override
        protected void onDestroy() {
            // Releasing here is what takes the popup off screen and stops later clipboard changes
            // from showing it again.
            watcher.release();
            super.onDestroy();
        }
    }

    /** Puts text on the clipboard, as a user who copied it. */
    public static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("share", text));
    }

    /** Runs the main looper, with its delays, until the condition holds or ms have passed. */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        // The deadline is wall-clock time. Each pass moves the Robolectric main looper 100 ms
        // forward, running posted and delayed tasks, then sleeps 20 ms of real time so background
        // work such as HTTP calls can progress.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a condition that turns true right at the deadline
        // still counts.
        return condition.getAsBoolean();
    }

    /** The popup on screen, or null. */
    public static PopupWindow shownPopup() {
        // Robolectric keeps the most recently created popup; checking isShowing makes a dismissed
        // popup count as none.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The text of a shown popup's code button. */
    public static String shownCode(PopupWindow popup) throws Exception {
        // Reads the popup's private codeButton field by reflection; this throws if the field is
        // absent and fails the cast if it is not a TextView.
        return ((TextView) ReflectUtils.findField(popup, "codeButton").get(popup)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        ShareCodeServer.start();
        // With the empty default nothing is copied, and the popup can then appear only if the
        // clipboard already holds a code.
        String code = System.getProperty("share.code", "");
        if (!code.isEmpty()) {
            copy(code);
        }
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        // The result is ignored; shownPopup is read again below so both outcomes get printed.
        waitFor(() -> shownPopup() != null, 5000);
        PopupWindow popup = shownPopup();
        System.out.println(popup == null ? "Share-code popup: not shown"
                : "Share-code popup: shown, with code " + shownCode(popup));
        // Takes the activity through destroy so that onDestroy releases the watcher.
        host.pause().stop().destroy();
    }
}
