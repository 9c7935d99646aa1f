/*
 * Declares the methods that web page JavaScript can call on native code. Each carries
 * @JavascriptInterface, so once an implementation is registered on a WebView, script can call it
 * by name. Non-void methods return a String or boolean to the calling script.
 */
package com.evlato.core.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Bridge calls run on a WebView-owned background thread, not the main thread, so implementations
 * that touch views must post work to the UI thread.
 */
public interface IJSApi {
    /**
     * js绑定原生action
     */
    @JavascriptInterface
    String callWeixin();

    /*
     * 完成页面
     * */
    @JavascriptInterface
    void finishPage();


    @JavascriptInterface
    boolean openGame();


    /**
     * The image arrives as a Base64 string because the bridge passes only primitives and strings
     * from script.
     */
    @JavascriptInterface
    void shareImageWx(String base64, boolean isPyq);

    /*
     * 调用手机支付
     * */
    @JavascriptInterface
    void goPayPage();

    @JavascriptInterface
    void goSignTab();

    @JavascriptInterface
    void goCoinCarvePage();

    @JavascriptInterface
    void goCashPage();

    /**
     * 唤醒Android 浏览器
     *
     * @param url
     */
    @JavascriptInterface
    public void downloadOpenBrower(String url);

    @JavascriptInterface
    public String getUUID();

    @JavascriptInterface
    public String getUserId();

    @JavascriptInterface
    void goSmallPro(String id, String url);

    @JavascriptInterface
    public String getPushToken();


    @JavascriptInterface
    void openInvite();
    @JavascriptInterface
    void open_reward();
    @JavascriptInterface
    void openHomePage();
    @JavascriptInterface
    void openStep();
    @JavascriptInterface
    void openSleep();
    @JavascriptInterface
    void goLoopPage(Context context);
    @JavascriptInterface
    String shareCode(String code);
    @JavascriptInterface
    void goLiveNotice(Context context);
    @JavascriptInterface
    void playChannel(String type);

}
