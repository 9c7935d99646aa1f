/*
 * Watches the system clipboard for six-character share codes. When a code resolves on the server,
 * it shows an ImportPopup over the current activity. The constructor creates the popup and a
 * ConfigManager store, then registers a clip-change listener. Each clipboard change runs
 * readClipboard, and a new code that differs from the last imported one goes to checkAndShow.
 * checkAndShow checks the code on a background thread and shows the popup on the main thread one
 * second later. The static helpers cacheImage and downloadFile are also used by ImportPopup to
 * fetch its artwork into the app's files directory.
 */
package com.evlato.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evlato.data.ConfigManager;
import com.evlato.data.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

public class ClipboardWatcher {

    /**
     * Holds the code most recently read by checkAndShow, or an empty string when the clipboard had
     * no valid code.
     */
    private AtomicReference<String> lastClip = new AtomicReference<>("");
    private static String TAG = "PrizeWindow:";


    private ClipboardManager.OnPrimaryClipChangedListener clipListener = null;


    /**
     * Static, so each new watcher replaces the context used by the static cacheImage as well as by
     * this instance's listener.
     */
    private static Context appContext = null;
    private ImportPopup popup = null;

    /**
     * Set only after the popup was actually shown for that code.
     */
    private AtomicReference<String> shownCode = new AtomicReference<>("");

    private ConfigManager store = null;

    /**
     * Whatever checkAndShow last received; the clip listener reuses it. Before the first
     * checkAndShow call it is null, readClipboard then returns an empty string through its catch,
     * and nothing is shown.
     */
    private Activity activity = null;


    public ClipboardWatcher(Context context) {

        appContext = context;


        if (popup == null) {

            popup = new ImportPopup(context);
        }

        if (store == null) {
            store = ConfigManager.init(appContext);
        }

        // Removes a listener this instance already holds and dismisses the popup; on a fresh
        // instance clipListener is still null, so only the dismiss runs.
        release();

        registerClipListener();

    }


    /**
     * Accepts exactly six characters: "abc123" passes, while "abc12" and any seven-character
     * string fail, and null or empty fail before the length is read.
     */
    public static boolean isValidCode(String code) {
        return !TextUtils.isEmpty(code) && code.length() == 6;
    }

    /**
     * Reads the file twice: the first pass with inJustDecodeBounds only fills options with the
     * image size and returns no bitmap, the second decodes at full size with default options.
     * Throws if the file cannot be opened.
     */
    public static Bitmap decodeBitmap(String filePath) throws IOException {
        File file = new File(filePath);
        Bitmap bitmap = null;

        if (file != null) {
            //options：解析方式Options
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fi = new FileInputStream(file);
            BitmapFactory.decodeStream(fi, null, options);
            fi.close();

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();

            FileInputStream fs = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fs, null, bmOptions);
            fs.close();
        }


        return bitmap;
    }


    /**
     * The key picks both file names: for key imp_close the download goes to imp_close_temp.jpg in
     * the files directory and is renamed to imp_close.jpg. An existing final file is returned
     * without any network use, so a cached image is never refreshed by this method.
     */
    public static String cacheImage(String imageUrl, String key) {

        String runResult = "";

        try {

            String filePath = appContext.getFilesDir() + "/" + key + "_temp.jpg";
            File cacheFile = new File(appContext.getFilesDir() + "/" + key + ".jpg");

            if (cacheFile.exists()) {

                //use cache
                Logger.verboseLog("load cache:" + key);

                runResult = cacheFile.getAbsolutePath();
            } else {

                // Downloads under the temp name first: downloadFile throws on a failed connection
                // or read, which skips the rename, so only a completed download gets the final
                // name that later calls treat as a valid cache.
                downloadFile(filePath, imageUrl);

                if (cacheFile.exists()) cacheFile.delete();

                File tempFile = new File(filePath);

                tempFile.renameTo(cacheFile);

                // Leaves the empty string if the rename failed; the catch below also leaves it
                // empty on any exception.
                if (cacheFile.exists()) runResult = cacheFile.getAbsolutePath();

            }

        } catch (Exception e) {

            Logger.debugLogTagged(TAG, Log.getStackTraceString(e));

        }

        return runResult;
    }

    /**
     * Streams the response into savePath in 1 KB chunks with 10-second connect and read timeouts.
     * Exceptions from opening or reading reach the caller after the finally closes both streams
     * and disconnects.
     */
    public static void downloadFile(String savePath, String downloadUrl) throws IOException {

        HttpURLConnection connection = null;

        File file = new File(savePath);

        URL url = new URL(downloadUrl);
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);
        String cookie = "";
        // The cookie is the text after the first "_upt" up to any second one: for a URL ending in
        // "a.png_uptk=1" it becomes "k=1". Without the marker an empty Cookie header is sent.
        if (downloadUrl.contains("_upt")) {

            String[] strs = downloadUrl.split("_upt");
            cookie = strs[1];
        }
        connection.setRequestProperty("Cookie", cookie);


        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = connection.getInputStream();

            // Deleted only after getInputStream succeeded, so a failed connection leaves any
            // existing file at savePath untouched.
            if (file.exists()) file.delete();

            fos = new FileOutputStream(file);

            int size = 0;
            byte[] buf = new byte[1024];

            // read returns -1 at end of stream, which ends the loop.
            while ((size = is.read(buf)) > 0) {
                fos.write(buf, 0, size);
            }
        } finally {
            if (fos != null) fos.close();
            if (is != null) is.close();
            connection.disconnect();
        }
    }


    /**
     * Returns the trimmed text of the first clip item only if it is a valid code, otherwise an
     * empty string. A missing clipboard service or any exception also yields an empty string.
     */
    public static String readClipboard(Context context) {
        String raw = "";
        try {
            ClipboardManager cm = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);


            ClipData clip = cm.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // Concatenating with an empty string turns a null text into the four-character
                // string "null", which then fails isValidCode.
                raw = clip.getItemAt(0).getText() + "";

                raw = raw.trim();

                Logger.debugLogTagged(TAG, "clipData_data:" + raw);

                if (isValidCode(raw)) {
                    return raw;
                }
            }

        } catch (Exception e) {
            Logger.debugLogTagged(TAG, "checkContent:" + Log.getStackTraceString(e));
        }

        return "";
    }

    /**
     * Can be called more than once: the listener is removed only if one is held, and failures are
     * logged rather than thrown. The listener field is kept, so registerClipListener can add the
     * same instance back.
     */
    public void release() {

        try {

            ClipboardManager cm = (ClipboardManager)
                    appContext.getSystemService(Context.CLIPBOARD_SERVICE);


            if (clipListener != null) {

                cm.removePrimaryClipChangedListener(clipListener);

                Logger.debugLogTagged(TAG, "remove ok:");
            }


            if (popup != null) {
                popup.dismiss();
            }

            Logger.debugLogTagged(TAG, "release ok:");

        } catch (Exception e) {

            Logger.debugLogTagged(TAG, "fail to release:_text:" + Log.getStackTraceString(e));
        }

    }

    /**
     * Reads the clipboard on the calling thread, then resolves the code on a new thread because
     * fetchFileUrl makes network requests. Only a non-empty file URL leads to showing. The show is
     * posted to the main looper with a 1000 ms delay and skipped if the activity is finishing by
     * then.
     */
    public void checkAndShow(Activity activity) {

        this.activity = activity;

        try {

            if (popup == null) {

                popup = new ImportPopup(activity);
            }

            lastClip.set(readClipboard(activity));
            if (isValidCode(lastClip.get())) {

                // Copied into a final local so the background thread and the delayed runnable keep
                // this code even if lastClip changes meanwhile.
                final String code = lastClip.get();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            String url = popup.fetchFileUrl(code);
                            if (!TextUtils.isEmpty(url)) {


                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            if (!ClipboardWatcher.this.activity.isFinishing()) {

                                                Logger.debugLogTagged(TAG, "enter showPop.");

                                                popup.showPopup(ClipboardWatcher.this.activity);
                                                shownCode.set(code);

                                                // Records the shown code under lastShoeHistoryKey.
                                                // The listener compares against lastCodeDsjKey,
                                                // which ImportPopup writes after an import, so
                                                // showing alone does not stop the same code from
                                                // triggering again.
                                                store.putCachedString(ConfigManager.lastShoeHistoryKey, code);

                                            } else {

                                                Logger.debugLogTagged(TAG, "fail showPop2:");
                                            }

                                        } catch (Exception ignored) {

                                        }
                                    }
                                }, 1000);


                            }
                        } catch (Exception ignored) {
                        }
                    }
                }).start();


            }

        } catch (Exception ignored) {

        }
    }

    /**
     * The listener is created once and reused. It ignores empty results and a code equal to the
     * one ImportPopup stored after its last import, so clearing the clipboard or copying an
     * imported code again does not reopen the popup.
     */
    public void registerClipListener() {


        try {


            if (clipListener == null) {
                clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {

                        String text = readClipboard(appContext);


                        String lastKey = store.getCachedString(ConfigManager.lastCodeDsjKey);

                        Logger.debugLogTagged(TAG, "refresh:" + "_text:" + text + "lastKey_=" + lastKey);

                        if (!TextUtils.isEmpty(text) && !TextUtils.equals(lastKey, text)) {

                            checkAndShow(activity);
                        }


                    }
                };
            }


            ClipboardManager cm = (ClipboardManager)
                    appContext.getSystemService(Context.CLIPBOARD_SERVICE);

            cm.addPrimaryClipChangedListener(clipListener);

            Logger.debugLogTagged(TAG, "bindCheckListener ok:");

        } catch (Exception e) {
            Logger.debugLogTagged(TAG, "fail to refresh:" + "_text:" + Log.getStackTraceString(e));
        }

    }

}
