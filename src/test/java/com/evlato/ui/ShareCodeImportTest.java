/*
 * End-to-end checks of the clipboard share-code flow, run with HostActivity, ShareCodeServer and
 * the stub host classes. The server knows a code only if stubs/data/codes has a file for it; KNOWN
 * and OTHER_KNOWN rely on such files, and ZZ99ZZ relies on there being none. The popup's private
 * views are reached by reflection and clicked, and waitFor drives the main looper while the
 * lookups and image downloads run. The negative cases wait out a fixed time and then assert that
 * nothing appeared.
 */
package com.evlato.ui;

import static com.evlato.example.ExampleHost.copy;
import static com.evlato.example.ExampleHost.shownCode;
import static com.evlato.example.ExampleHost.shownPopup;
import static com.evlato.example.ExampleHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evlato.data.ConfigManager;
import com.evlato.data.ReflectUtils;
import com.evlato.example.ExampleHost.HostActivity;
import com.ralredor.tvlive.database.db.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import sharecode.ShareCodeServer;

@RunWith(RobolectricTestRunner.class)
public class ShareCodeImportTest {
    /**
     * Valid codes here are six characters long; the seven-character KNOWN + "E" below is rejected.
     */
    private static final String KNOWN = "AB12CD";
    private static final String OTHER_KNOWN = "XY34ZW";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test; start creates the server only once but sets the proxy properties
     * every time.
     */
    @Before
    public void startServer() throws Exception {
        ShareCodeServer.start();
    }

    private static View field(Object owner, String name) throws Exception {
        return (View) ReflectUtils.findField(owner, name).get(owner);
    }

    @Test
    public void knownCodeOnTheClipboardShowsThePopupUntilClosed() throws Exception {
        copy(KNOWN);
        Robolectric.buildActivity(HostActivity.class).setup();
        assertTrue(waitFor(() -> shownPopup() != null, 10000));
        PopupWindow popup = shownPopup();
        assertEquals(KNOWN, shownCode(popup));
        // The code is stored as last shown at the moment the popup appears.
        assertEquals(KNOWN, ConfigManager.init(app).getCachedString(ConfigManager.lastShoeHistoryKey));
        field(popup, "closeButton").performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void codeOfAnotherLengthOrUnknownToTheServerShowsNothing() throws Exception {
        // The first copy has the wrong length. After the pause, ZZ99ZZ has the right length but no
        // file on the server. Neither shows a popup, and nothing is recorded as shown.
        copy(KNOWN + "E");
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        host.pause();
        copy("ZZ99ZZ");
        host.resume();
        waitFor(() -> shownPopup() != null, 2500);
        assertNull(shownPopup());
        assertEquals("", ConfigManager.init(app).getCachedString(ConfigManager.lastShoeHistoryKey));
    }

    @Test
    public void copiedCodeBringsThePopupUnlessLastImportedUntilReleased() throws Exception {
        // Marking OTHER_KNOWN as last imported means copying it again shows nothing.
        ConfigManager.init(app).putCachedString(ConfigManager.lastCodeDsjKey, OTHER_KNOWN);
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        // This is copied after setup with no further resume, so the watcher has to react to
        // clipboard changes while the activity stays resumed.
        copy(OTHER_KNOWN);
        waitFor(() -> shownPopup() != null, 2500);
        assertNull(shownPopup());
        copy(KNOWN);
        assertTrue(waitFor(() -> shownPopup() != null, 10000));
        PopupWindow popup = shownPopup();
        assertEquals(KNOWN, shownCode(popup));
        // Destroying the activity releases the watcher, which dismisses the popup; the later copy
        // of KNOWN then shows nothing, because the release also stops the watching.
        host.pause().stop().destroy();
        assertFalse(popup.isShowing());
        copy(KNOWN);
        waitFor(() -> shownPopup() != null, 2500);
        assertNull(shownPopup());
    }

    @Test
    public void imagesAreDownloadedOnceThenReusedAndShown() throws Exception {
        // The close image is saved in advance as <key>.jpg in the files directory. The bytes are
        // unchanged afterwards, so an existing image is reused and not downloaded again.
        File kept = new File(app.getFilesDir(), ImportPopup.KEY_CLOSE + ".jpg");
        byte[] keptBytes = Files.readAllBytes(new File("stubs/data/res/imp_code_bg.png").toPath());
        Files.write(kept.toPath(), keptBytes);
        // The watcher is built directly, with no activity; its popup loads the images in the
        // background, so the button backgrounds get set even though nothing is shown.
        ClipboardWatcher watcher = new ClipboardWatcher(app);
        Object popup = ReflectUtils.findField(watcher, "popup").get(watcher);
        // Reflection errors count as not ready, so polling carries on rather than failing early.
        assertTrue(waitFor(() -> {
            try {
                return field(popup, "closeButton").getBackground() != null;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        assertNotNull(field(popup, "codeButton").getBackground());
        assertArrayEquals(keptBytes, Files.readAllBytes(kept.toPath()));
        for (String key : new String[]{ImportPopup.KEY_CODE_UPPER, ImportPopup.KEY_CODE_LOWER1,
                ImportPopup.KEY_CODE_BG, ImportPopup.KEY_BUTTON}) {
            // Each missing image is fetched from the server's res/<key>.png and saved unchanged as
            // <key>.jpg.
            assertArrayEquals(Files.readAllBytes(new File("stubs/data/res/" + key + ".png").toPath()),
                    Files.readAllBytes(new File(app.getFilesDir(), key + ".jpg").toPath()));
        }
        watcher.release();
    }

    @Test
    public void importSavesTheSharedListBroadcastsClearsTheClipboardAndCloses() throws Exception {
        AtomicBoolean received = new AtomicBoolean();
        // Registered before the import so that it catches the broadcast sent through the Utils
        // stub.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.set(true);
            }
        }, new IntentFilter(ImportPopup.ACTION_DIY_FRAGMENT_GO), Context.RECEIVER_EXPORTED);
        copy(KNOWN);
        Robolectric.buildActivity(HostActivity.class).setup();
        assertTrue(waitFor(() -> shownPopup() != null, 10000));
        PopupWindow popup = shownPopup();
        field(popup, "importButton").performClick();
        assertTrue(waitFor(() -> !popup.isShowing() && received.get(), 10000));
        // Reads the stub DbManager database directly: the diy row for KNOWN must hold the served
        // file's exact text.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DbManager.DB_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("SELECT value FROM diy WHERE code = ?", new String[]{KNOWN})) {
            assertTrue(row.moveToFirst());
            assertEquals(Files.readString(new File("stubs/data/codes/" + KNOWN + ".txt").toPath()), row.getString(0));
        }
        // The imported code is stored as last imported, which the previous case shows stops the
        // popup for that code.
        assertEquals(KNOWN, ConfigManager.init(app).getCachedString(ConfigManager.lastCodeDsjKey));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // After the import the clipboard holds empty text, so the code is not seen again.
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void failedImportClosesAndTheShownAgainPopupCanImport() throws Exception {
        // EM00TY is expected to bring up the popup but have its import fail.
        copy("EM00TY");
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        assertTrue(waitFor(() -> shownPopup() != null, 10000));
        PopupWindow popup = shownPopup();
        field(popup, "importButton").performClick();
        assertTrue(waitFor(() -> !popup.isShowing(), 10000));
        // Pausing and resuming runs the check again. The same popup object comes back with its
        // import button clickable and its label set back to its starting text.
        host.pause().resume();
        assertTrue(waitFor(popup::isShowing, 10000));
        Button importButton = (Button) field(popup, "importButton");
        assertTrue(importButton.isClickable());
        assertEquals("一键导入频道", importButton.getText().toString());
    }
}
