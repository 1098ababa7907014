package me.shaohui.advancedluban;

import java.io.File;

/**
 * Part of the small working replacement for Advanced Luban (see Luban): told on the UI thread how it went.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
