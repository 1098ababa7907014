/*
 * Page script calls these methods on a WebView background thread. startLocation and chooseMulti
 * are posted to MainActivity on the UI thread, while callJs is handed on straight from the calling
 * thread.
 */
package com.torbefen.track.expert;

import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

/**
 * 网页通过 appp 调用的原生方法（在WebView的JS线程调用，转到UI线程执行）
 */
public class HTMLInterface {
    private final MainActivity activity;

    public HTMLInterface(MainActivity activity, AgentWeb agentWeb) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void startLocation() {
        activity.runOnUiThread(activity::startLocation);
    }

    @JavascriptInterface
    public void chooseMulti(final int maxPic) {
        activity.runOnUiThread(() -> activity.chooseMulti(maxPic));
    }

    @JavascriptInterface
    public void callJs(String userInfo) {
        activity.callJs(userInfo);
    }
}
