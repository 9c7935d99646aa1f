/*
 * A full-screen popup that offers to import the share code found on the clipboard. Construction
 * reads the current code, builds the view with whatever artwork is already cached, and starts a
 * background download of five images. When all five keys are present, handler message 3 rebuilds
 * the content and shows it again. Tapping the import button runs startDiyImport, which resolves
 * the code to a file URL, downloads the channel data and saves it through a database class loaded
 * by reflection. Back on the main thread it records the code, sends ACTION_DIY_FRAGMENT_GO, clears
 * the clipboard on success and closes the popup through message 1.
 */
package com.evlato.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlato.data.CommonUtils;
import com.evlato.data.ConfigManager;
import com.evlato.data.Logger;
import com.evlato.data.SimpleHttpUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ImportPopup extends PopupWindow {


    private static final String TAG = ImportPopup.class.getSimpleName();
    /**
     * One of five artwork addresses; each is downloaded once by loadImages through
     * ClipboardWatcher.cacheImage and cached under the matching KEY_ constant.
     */
    private String UPPER_IMAGE_URL = "http://cdn.sharecode.example/assets/mobile/res/imp_code_upper.png";

    private String LOWER_IMAGE_URL = "http://cdn.sharecode.example/assets/mobile/res/imp_code_lower1.png";

    private String BG_IMAGE_URL = "http://cdn.sharecode.example/assets/mobile/res/imp_code_bg.png";

    private String BUTTON_IMAGE_URL = "http://cdn.sharecode.example/assets/mobile/res/imp_button.png";

    private String CLOSE_IMAGE_URL = "http://cdn.sharecode.example/assets/mobile/res/imp_close.png";

    /**
     * Loaded by name from the app's class loader in saveDiyCode. That class must have a
     * no-argument constructor and the methods iniDb(Context) and insertDiy(String, String)
     * returning Boolean.
     */
    public static String DB_MANAGER_CLASS = "com.ralredor.tvlive.database.db.DbManager";

    public static final String ACTION_DIY_FRAGMENT_GO = "ACTION_DIY_FRAGMENT_GO";

    /**
     * Format template; %s receives the share code in both fetchFileUrl and startDiyImport.
     */
    public static String CHANNEL_SHARE_URL = "http://api.sharecode.example/api/v1/channelShared?code=%s";

    /**
     * Keys of imagePaths and base file names of the cached images, so imp_button is stored as
     * imp_button.jpg.
     */
    public static String KEY_CODE_UPPER = "imp_code_upper";
    public static String KEY_CODE_LOWER1 = "imp_code_lower1";
    public static String KEY_CODE_BG = "imp_code_bg";
    public static String KEY_BUTTON = "imp_button";
    public static String KEY_CLOSE = "imp_close";


    /**
     * View ids start at 510 and count up, so ID_CONTENT + 4 gives 514 for the close button.
     */
    private static int ID_CONTENT = 510;
    private static int ID_INNER_LAYOUT = ID_CONTENT + 1;
    private static int ID_SPARE_1 = ID_CONTENT + 2;
    private static int ID_SPARE_2 = ID_CONTENT + 3;
    private static int ID_CLOSE = ID_CONTENT + 4;
    private static int ID_SPARE_3 = ID_CONTENT + 5;
    private static int ID_IMPORT_CONTAINER = ID_CONTENT + 6;


    private Activity activity = null;

    /**
     * Filled by the loadImages thread and read on the main thread, hence a concurrent map. Values
     * are file paths, or empty strings for failed downloads.
     */
    private Map<String, String> imagePaths = new ConcurrentHashMap<>();
    private Button importButton = null;
    private ImageView closeButton = null;
    /**
     * The code that is shown and imported; refreshed from the clipboard in the constructor and in
     * every showPopup.
     */
    private AtomicReference<String> clipText = new AtomicReference<>("");
    private Button codeButton = null;
    private Context context = null;
    private boolean contentSuppressed = false;


    /**
     * The handler field is initialised before this body runs, so loadImages can post message 3 to
     * it. setupPopup runs at once, usually before the images arrive, so loadDrawable returns null
     * for the missing paths. The first content therefore has no artwork until message 3 rebuilds
     * it.
     */
    public ImportPopup(Context context) {
        super(context);
        this.context = context;
        clipText.set(readClipboardCode());

        loadImages();

        setupPopup();
    }


    // ===== 构建 PopupWindow 内容 =====
    private View buildContentView(Context context) {

        // 外层半透明背景
        RelativeLayout rootLayout = new RelativeLayout(
                context
        );

        // Builds a fixed tree: a full-screen root, then a 295 dp column holding the code card, the
        // import bar and the close icon. Any exception is logged and the root is returned as far
        // as it was built, so the view fields may still be unset.
        try {

            // Alpha 0x80 is 128 of 255, so the backdrop is black at about half opacity over the
            // activity.
            rootLayout.setBackgroundColor(Color.parseColor("#80000000"));

            rootLayout.setGravity(Gravity.CENTER);

            rootLayout.setId(ID_CONTENT);

            RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            rootLayout.setLayoutParams(rootLayoutParams);

            LinearLayout innerContentLayout = new LinearLayout(
                    context
            );
            innerContentLayout.setOrientation(LinearLayout.VERTICAL);

            innerContentLayout.setId(ID_INNER_LAYOUT);

            innerContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            RelativeLayout.LayoutParams innerContentLayoutParams = new RelativeLayout.LayoutParams(
                    CommonUtils.dipToPx(context, 295),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            innerContentLayoutParams.alignWithParent = true;

            rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            innerContentLayout.setLayoutParams(innerContentLayoutParams);


//=========================分享码容器===========================////

            LinearLayout clipBoardContainer = new LinearLayout(
                    context
            );
            clipBoardContainer.setOrientation(LinearLayout.VERTICAL);

            clipBoardContainer.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams clipBoardContainerParams = new LinearLayout.LayoutParams(
                    CommonUtils.dipToPx(context, 295),
                    CommonUtils.dipToPx(context, 243));


            clipBoardContainerParams.topMargin = CommonUtils.dipToPx(
                    context,
                    30
            );

            // loadDrawable returns null while the image is not yet cached, leaving the container
            // without a background until the rebuild.
            clipBoardContainer.setBackgroundDrawable(loadDrawable(imagePaths.get(KEY_CODE_BG)));
            clipBoardContainer.setLayoutParams(clipBoardContainerParams);

            innerContentLayout.addView(clipBoardContainer);

//=================分享码==========================
            TextView titleView = new TextView(
                    context
            );
            titleView.setText("发现分享码");

            titleView.setGravity(Gravity.CENTER);

            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);

            titleView.setTextColor(Color.parseColor("#4CABFF"));

            LinearLayout.LayoutParams titleImageParams = new LinearLayout.LayoutParams(
                    CommonUtils.dipToPx(context, 210),
                    CommonUtils.dipToPx(context, 64));

            titleImageParams.topMargin = CommonUtils.dipToPx(context, 30);

            titleView.setBackgroundDrawable(loadDrawable(imagePaths.get(KEY_CODE_UPPER)));

            titleView.setLayoutParams(titleImageParams);

            clipBoardContainer.addView(titleView);

//==========分享码======
            codeButton = new Button(
                    context
            );
            // Placeholder text; setupPopup and showPopup replace it with the clipboard code when
            // one is present.
            codeButton.setText("89612bhsaj01k");
            codeButton.setGravity(Gravity.CENTER);
            codeButton.setTextColor(Color.parseColor("#4CABFF"));

            LinearLayout.LayoutParams sharedCodeParams = new LinearLayout.LayoutParams(
                    CommonUtils.dipToPx(context, 190),
                    CommonUtils.dipToPx(context, 100));
            codeButton.setBackgroundDrawable(loadDrawable(imagePaths.get(KEY_CODE_LOWER1)));

            codeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            codeButton.setLayoutParams(sharedCodeParams);

            clipBoardContainer.addView(codeButton);

//======container==========
            RelativeLayout importContainer = new RelativeLayout(
                    context
            );
            importContainer.setId(ID_IMPORT_CONTAINER);
            importContainer.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams importContainerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    CommonUtils.dipToPx(context, 80));

            importContainer.setBackgroundDrawable(loadDrawable(imagePaths.get(KEY_BUTTON)));
            importContainer.setLayoutParams(importContainerParams);

            innerContentLayout.addView(importContainer);

            importButton = new Button(
                    context
            );

            importButton.setText("一键导入频道");
            importButton.setGravity(Gravity.CENTER);
            importButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            importButton.setTextColor(Color.parseColor("#ffffff"));

            RelativeLayout.LayoutParams importButtonParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            importButtonParams.setMargins(
                    CommonUtils.dipToPx(context, 15),
                    0,
                    CommonUtils.dipToPx(context, 15),
                    0);
            importButtonParams.height = CommonUtils.dipToPx(context, 40);
            importButtonParams.addRule(RelativeLayout.RIGHT_OF);
            importButton.setLayoutParams(importButtonParams);
            importContainer.addView(importButton);

            // Replaces the button's default background with the rounded fill from
            // applyButtonStyle; setupPopup applies it again after each build.
            applyButtonStyle(importButton);

// ===== 关闭按钮 =====
            closeButton = new ImageView(
                    context
            );

            closeButton.setBackgroundDrawable(loadDrawable(imagePaths.get(KEY_CLOSE)));
            closeButton.setId(ID_CLOSE);

            LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(
                    CommonUtils.dipToPx(context, 30),
                    CommonUtils.dipToPx(context, 30));
            closeButtonParams.setMargins(
                    CommonUtils.dipToPx(context, 10),
                    CommonUtils.dipToPx(context, 20),
                    CommonUtils.dipToPx(context, 10),
                    0);

            closeButton.setLayoutParams(closeButtonParams);

            // Added below the import bar inside the column, so the icon sits under the card rather
            // than in a corner.
            innerContentLayout.addView(closeButton);


            rootLayout.addView(innerContentLayout);

        } catch (Exception e) {

            Logger.debugLogTagged(TAG, "buildContentView:" + Log.getStackTraceString(e));
        }


        return rootLayout;
    }


    /**
     * The code is read from clipText when the thread starts, so whatever code the popup last
     * loaded is what gets imported. Every path ends with message 1, which dismisses the popup and
     * restores the import button that the click disabled.
     */
    private void startDiyImport() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    final String code = clipText.get();

                    SimpleHttpUtils helper = new SimpleHttpUtils();

                    final String shareJson = helper.fetchLines(String.format(CHANNEL_SHARE_URL, code));

                    String fileUrl = "";

                    try {
                        JSONObject json = new JSONObject(shareJson);


                        //get data
                        fileUrl = json.getJSONArray("actions").
                                getJSONObject(0).
                                getJSONObject("data").getString("fileUrl");

                    } catch (Exception e) {
                        Logger.debugLogTagged(TAG, "fail_to parser:" + Log.getStackTraceString(e));
                    }
                    Logger.debugLogTagged(TAG, "resulr_to parser:" + fileUrl);
                    String diyChannelData = "";

                    if (!TextUtils.isEmpty(fileUrl)) {
                        // The content at fileUrl is the channel data itself and is passed whole to
                        // saveDiyCode together with the code.
                        diyChannelData = helper.fetchLines(fileUrl);
                    }

                    //check valid
                    if (!TextUtils.isEmpty(diyChannelData)) {

                        //=====save============
                        final boolean success = saveDiyCode(
                                diyChannelData,
                                code
                        );

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Stored even when saving failed. ClipboardWatcher's listener
                                    // compares new clips with this key, so this code no longer
                                    // reopens the popup through the listener.
                                    ConfigManager.init(context).putCachedString(ConfigManager.lastCodeDsjKey, code);
                                    //====sendmessage==========
                                    Intent intent = new Intent(ACTION_DIY_FRAGMENT_GO);
                                    // Only the action string is forwarded; see sendBroadcast.
                                    sendBroadcast(intent);
                                    if (success) {
                                        handler.sendEmptyMessage(1);
                                        // Clearing fires ClipboardWatcher's clip listener, which
                                        // reads an empty string and does nothing.
                                        clearClipboard();
                                    } else {
                                        handler.sendEmptyMessage(1);
                                    }


                                } catch (Exception e) {
                                    Logger.debugLogTagged(TAG, "xxxgetDiyData error:" + Log.getStackTraceString(e));
                                } finally {
                                    // Runs on every outcome of this block, so the popup closes and
                                    // the button is re-enabled even if the code above threw.
                                    handler.sendEmptyMessage(1);
                                    importButton.setClickable(true);
                                    importButton.setText("一键导入频道");
                                }
                            }
                        });


                    } else {
                        handler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {

                    handler.sendEmptyMessage(1);
                    Logger.debugLogTagged(TAG, "fk__DiyData error:" + Log.getStackTraceString(e));
                }
            }
        }).start();


    }

    /**
     * 读取本地图片
     */
    public Drawable loadDrawable(String filePath) {
        // Returns null for an empty or null path, for a file that cannot be decoded, and on any
        // exception, logging each case. Callers pass the result straight to setBackgroundDrawable.
        Drawable result = null;

        if (TextUtils.isEmpty(filePath)) {

            Logger.debugLogTagged(TAG, filePath + "FAIL getPathToDraw .");

        } else {
            try {
                result = Drawable.createFromPath(filePath);
                if (result == null) {

                    Logger.debugLogTagged(TAG, "fail drawable null:" + filePath);
                } else {
                    Logger.debugLogTagged(TAG, "ok read_:" + filePath);
                }
            } catch (Exception e) {

                Logger.debugLogTagged(TAG, filePath + "FAIL getPathToDraw:" + Log.getStackTraceString(e));
            }
        }

        return result;

    }

    // ===== 初始化外观 =====
    public void setupPopup() {


        // Builds new content on each call, so the click listeners and the code text must be bound
        // again here to the newly created views. Called from the constructor and again by message
        // 3 once the images are cached.
        setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        try {

            setContentView(contentSuppressed ? null : buildContentView(context));


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSafely();
                }
            });


            importButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    importButton.setText("正在导入...");
                    importButton.setClickable(false);

                    startDiyImport();
                }
            });


            // Longer text shows its first nine characters plus "...", so a 12-character string
            // shows nine. Codes from readClipboardCode are six characters and appear whole.
            if (!TextUtils.isEmpty(clipText.get())) {

                if (clipText.get().length() > 9) {

                    codeButton.setText(clipText.get().substring(0, 9) + "...");

                } else {

                    codeButton.setText(clipText.get());
                }
            }

            applyButtonStyle(importButton);

        } catch (Exception e) {

            Logger.debugLogTagged(TAG, "fail find view:" + Log.getStackTraceString(e));
        }


        // 透明背景
        setBackgroundDrawable(new BitmapDrawable());
        // 点击外部关闭
        setOutsideTouchable(true);


        // 高度设为屏幕高度
        setHeight(CommonUtils.getScreenHeight(context));

    }


    // ===== 显示弹窗 =====
    public void showPopup(final Activity activity) {

        // Refreshes clipText and the shown code from the clipboard each time, then shows the popup
        // centred on the decor view. Nothing is shown until imagePaths holds five keys, or when
        // activity is null, even if an earlier one is remembered. The remembered activity lets
        // message 3 show again after a rebuild.
        try {

            if (activity != null) {
                this.activity = activity;
            }

            // showAtLocation on a window that is already showing throws, so the current one is
            // closed first.
            if (isShowing()) {
                dismiss();
            }


            // size counts keys, and loadImages puts all five at once with empty strings for
            // failures. So this passes as soon as that thread finishes, even if no image was
            // downloaded.
            if (imagePaths.size() >= 5) {

                clipText.set(readClipboardCode());

                if (!TextUtils.isEmpty(clipText.get())) {

                    codeButton.setText(clipText.get());
                }

                if (activity != null) {
                    showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }

        } catch (Exception e) {
            Logger.debugLogTagged(TAG, "fail show:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Sends only the intent's action, through a static one-String method found by reflection. It
     * uses the class u with method a if that loads, otherwise the class Utils with sendBroadcast.
     * Failures are logged and not rethrown.
     */
    public void sendBroadcast(Intent intent) {

        Class<?> utilsClass = null;
        try {
            utilsClass = context.getClassLoader().loadClass("com.ralredor.tvlive.utils.u");
        } catch (Exception ignored) {
        }

        try {
            if (utilsClass == null) {
                utilsClass = context.getClassLoader().loadClass("com.ralredor.tvlive.utils.Utils");

                Method sendBroadcast = utilsClass.getMethod("sendBroadcast", String.class);
                sendBroadcast.invoke(null, intent.getAction());
            } else {
                Method sendBroadcast = utilsClass.getMethod("a", String.class);
                sendBroadcast.invoke(null, intent.getAction());
            }

            Logger.debugLogTagged(TAG, "ggsendBroadcast CALL_REF:OK");
        } catch (Exception e) {
            Logger.debugException(e);
        }
    }

    /**
     * Radius 10 and stroke 1 are in pixels, not dp, so the corners look smaller on denser screens.
     */
    public void applyButtonStyle(View button) {
        try {
            // 1. 定义颜色（Android 里要用 Color.parseColor 转换一下）
            int borderColor = Color.parseColor("#49B9F2");
            int fillColor = Color.parseColor("#4CABFF");

            // 2. 创建一个 GradientDrawable 用来画圆角 + 边框
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(fillColor);  // 填充色
            drawable.setCornerRadius(10);        // 设置圆角
            drawable.setStroke(1, borderColor);  // 边框宽度 1px + 边框颜色

            // 3. 设置背景
            button.setBackgroundDrawable(drawable);

        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Creates a fresh instance of the class named by DB_MANAGER_CLASS on every call, even if its
     * constructor is private. It initialises the instance with iniDb(context) and returns
     * insertDiy(value, code). A missing class or method, any exception, or a null return that
     * fails unboxing yields false.
     */
    public boolean saveDiyCode(String value, String code) {

        boolean saved = false;

        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> clazz = classLoader.loadClass(DB_MANAGER_CLASS);

            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object dbManager = constructor.newInstance(); // 构造对象

            // 调用 iniDb(Context)
            Method initDbMethod = clazz.getDeclaredMethod("iniDb", Context.class);
            initDbMethod.invoke(dbManager, context);

            // 调用 insertDiy(String, String) 并获取返回值
            Method insertDiyMethod = clazz.getDeclaredMethod("insertDiy", String.class, String.class);
            saved = (Boolean) insertDiyMethod.invoke(dbManager, value, code);

        } catch (Exception e) {
            Logger.debugException(e);
            Logger.debugLogTagged(TAG, "insertDiy_fail=" + Log.getStackTraceString(e));
        }


        Logger.debugLogTagged(TAG, "saved=" + saved);

        return saved;
    }


    /**
     * Delegates to ClipboardWatcher.readClipboard, so it returns a six-character code or an empty
     * string.
     */
    public String readClipboardCode() {
        String clipContent = "";
        try {

            clipContent = ClipboardWatcher.readClipboard(context);

        } catch (Exception e) {
            Logger.debugLogTagged(TAG, "checkContent:" + Log.getStackTraceString(e));
        }

        return clipContent;
    }

    /**
     * Returns only after the share lookup has responded, which is why ClipboardWatcher calls it on
     * its own thread. Returns the fileUrl from the same response shape that startDiyImport parses,
     * or an empty string on any failure.
     */
    public String fetchFileUrl(String code) {

        String fileUrl = "";

        try {


            SimpleHttpUtils helper = new SimpleHttpUtils();

            final String shareJson = helper.fetchLines(String.format(CHANNEL_SHARE_URL, code));


            try {
                JSONObject json = new JSONObject(shareJson);


                //get data
                fileUrl = json.getJSONArray("actions").
                        getJSONObject(0).
                        getJSONObject("data").getString("fileUrl");

            } catch (Exception e) {
                Logger.debugLogTagged(TAG, "fail_to parser:" + Log.getStackTraceString(e));
            }
            Logger.debugLogTagged(TAG, "resulr_to parser:" + fileUrl);

        } catch (Exception e) {

            Logger.debugLogTagged(TAG, "fk__DiyData error:" + Log.getStackTraceString(e));
        }

        return fileUrl;
    }


    /**
     * Replaces the clip with empty plain text rather than removing it; errors are ignored.
     */
    public void clearClipboard() {

        try {
            // 获取系统剪贴板管理服务
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建一个空的 ClipData
            ClipData emptyClip = ClipData.newPlainText(null, "");
            // 将剪贴板内容替换为空
            clipboard.setPrimaryClip(emptyClip);
        } catch (Exception e) {

        }
    }


    /**
     * Bound to the main looper so messages from worker threads can touch views: 1 closes and
     * resets the import button, 3 rebuilds and shows again.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // Sent by every import outcome, possibly several times for one import. Repeats
                // only dismiss an already closed window and reset the button again.
                case 1:

                    dismissSafely();
                    importButton.setClickable(true);
                    importButton.setText("一键导入频道");
                    break;
                // Sent by loadImages once the images are cached. It rebuilds the content with the
                // artwork and shows it again if an activity has been remembered.
                case 3:

                    try {


                        if (isShowing()) {
                            dismiss();
                        }

                        setupPopup();

                        Logger.debugLogTagged(TAG, "REBUILD!");
                        showPopup(activity);


                    } catch (Exception e) {

                        Logger.debugLogTagged(TAG, "fail REBUILD!" + Log.getStackTraceString(e));
                    }
                    break;
            }
        }
    };

    /**
     * Downloads one image after another on a single thread. cacheImage returns an existing file
     * without network use, so later instances mostly just resolve local paths.
     */
    public void loadImages() {


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    String buttonPath = ClipboardWatcher.cacheImage(BUTTON_IMAGE_URL, KEY_BUTTON);


                    String bgPath = ClipboardWatcher.cacheImage(BG_IMAGE_URL, KEY_CODE_BG);


                    String closePath = ClipboardWatcher.cacheImage(CLOSE_IMAGE_URL, KEY_CLOSE);


                    String lowerPath = ClipboardWatcher.cacheImage(LOWER_IMAGE_URL, KEY_CODE_LOWER1);


                    String upperPath = ClipboardWatcher.cacheImage(UPPER_IMAGE_URL, KEY_CODE_UPPER);


                    Logger.debugLogTagged(TAG, "pic1:" + buttonPath);
                    Logger.debugLogTagged(TAG, "pic2:" + bgPath);
                    Logger.debugLogTagged(TAG, "pic3:" + closePath);
                    Logger.debugLogTagged(TAG, "pic4:" + lowerPath);
                    Logger.debugLogTagged(TAG, "pic5:" + upperPath);

                    imagePaths.put(KEY_BUTTON, buttonPath);
                    imagePaths.put(KEY_CODE_BG, bgPath);
                    imagePaths.put(KEY_CLOSE, closePath);
                    imagePaths.put(KEY_CODE_LOWER1, lowerPath);
                    imagePaths.put(KEY_CODE_UPPER, upperPath);


                    // All five keys are in the map by this point, so the rebuild message is sent
                    // whenever the downloads above returned without an exception.
                    if (imagePaths.size() >= 5) {
                        handler.obtainMessage(3).sendToTarget();
                    }

                } catch (Exception ignored) {

                }
            }
        }).start();
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Wraps dismiss so that exceptions from dismissing do not escape a click handler or message 1.
     */
    public void dismissSafely() {

        try {
            dismiss();
        } catch (Exception ignored) {
        }
    }


}
