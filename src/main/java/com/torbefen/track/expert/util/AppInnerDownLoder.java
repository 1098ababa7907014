/*
 * Downloads a new APK and hands it to the system installer. A non-cancelable progress dialog is
 * shown first, then a background thread streams the URL into update.apk under the app's external
 * downloads folder and posts progress to the main looper. A final main-thread post dismisses the
 * dialog and either starts the install intent or shows a failure toast.
 */
package com.torbefen.track.expert.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用内下载新版本APK并调用系统安装
 */
public class AppInnerDownLoder {

    public static void downLoadApk(final Context context, final String url) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载更新");
        dialog.setCancelable(false);
        dialog.show();
        final Handler ui = new Handler(Looper.getMainLooper());
        final File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        new Thread(() -> {
            boolean ok = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                final int length = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        // getContentLength returns -1 when the server sends no length, and the
                        // progress bar then stays at zero.
                        if (length > 0) {
                            // done is a long, so done * 100 cannot overflow; for example, 4096 of
                            // 8192 bytes gives 50.
                            final int percent = (int) (done * 100 / length);
                            ui.post(() -> dialog.setProgress(percent));
                        }
                    }
                }
                ok = true;
            } catch (IOException e) {
                // Removes a partly written file, so a failed download leaves no update.apk behind.
                apk.delete();
            }
            final boolean downloaded = ok;
            ui.post(() -> {
                dialog.dismiss();
                if (downloaded) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // The context may not be an activity, so the installer is started in a new
                    // task.
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                } else {
                    AppUtils.self().showToast("下载失败");
                }
            });
        }).start();
    }
}
