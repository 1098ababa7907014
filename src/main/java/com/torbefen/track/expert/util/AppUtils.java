/*
 * One shared instance holds the Application passed to setApplication, which must run before
 * getContext or showToast. It keeps at most one loading dialog open at a time.
 */
package com.torbefen.track.expert.util;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 全局工具：应用上下文、吐司、加载框
 */
public class AppUtils {
    private static final AppUtils INSTANCE = new AppUtils();
    /**
     * Stays null until setApplication is called; toasts use it so they do not depend on a live
     * activity.
     */
    private Application application;
    private ProgressDialog loading;

    public static AppUtils self() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Context getContext() {
        return application;
    }

    public void showToast(String msg) {
        Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载框
     *
     * @param cancelable 是否可以取消
     */
    public void showLoading(Activity activity, boolean cancelable) {
        // Dismisses any earlier dialog first, so its reference is not overwritten while it is
        // still on screen.
        hideLoading();
        loading = ProgressDialog.show(activity, null, null, true, cancelable);
    }

    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
