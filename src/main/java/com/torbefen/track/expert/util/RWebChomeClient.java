/*
 * Passes WebView file-chooser requests to the owner's OpenFileChooserCallBack. openFileChooser is
 * not an override and is found by name on older WebViews, while onShowFileChooser covers newer
 * ones.
 */
package com.torbefen.track.expert.util;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 处理网页中的文件选择（input type=file）
 */
public class RWebChomeClient extends WebChromeClient {
    private final OpenFileChooserCallBack callBack;

    public RWebChomeClient(OpenFileChooserCallBack callBack) {
        this.callBack = callBack;
    }

    // Android 5.0以下的WebView调用
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        callBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        callBack.showFileChooserCallBack(filePathCallback);
        // Returning true tells WebView the app has taken over filePathCallback, which must later
        // receive a result or null.
        return true;
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> uploadMsg);
    }
}
