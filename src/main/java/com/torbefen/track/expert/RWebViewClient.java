/*
 * Intercepts link navigation in the WebView: tel: links open the dialer, and every other URL is
 * loaded again in the same WebView with an extra PlatformType header. Because the method returns
 * true for every URL, the WebView never follows a link by itself, so each link navigation goes
 * through this code.
 */
package com.torbefen.track.expert;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class RWebViewClient extends WebViewClient {
    public static final String WEB_HEADER_KEY = "PlatformType";
    public static final String WEB_HEADER_VALUE = "android_torbefen_xxh";
    /**
     * Built lazily on the first non-tel URL and reused for each later load.
     */
    private Map<String, String> header;
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse(url));
            // NEW_TASK lets the dialer start even when the WebView's context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } else {
            try {
                if (header == null) {
                    header = new HashMap<>();
                    header.put(WEB_HEADER_KEY, WEB_HEADER_VALUE);
                }
                view.loadUrl(url, header);
            } catch (Exception e) {
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The newer overload turns the request Uri into a string and delegates, so both API levels
        // follow the same rules.
        String url = "" + request.getUrl();
        return shouldOverrideUrlLoading(view, url);
    }
}
