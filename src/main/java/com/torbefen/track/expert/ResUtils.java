/*
 * Static helpers that read colors, strings, integers, arrays, drawables and dimensions from
 * resources through the context held by the AppUtils singleton. Callers pass only a resource id,
 * so no Context has to be handed around.
 */
package com.torbefen.track.expert;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.torbefen.track.expert.util.AppUtils;

/**
 * 获取资源（包括整型、字符串型、颜色、图片等）
 */
public class ResUtils {

    /**
     * 获取颜色
     *
     * @param resId
     * @return
     */
    public static int getColor(@ColorRes int resId) {
        // ContextCompat resolves the color in the same way on old and new API levels.
        return ContextCompat.getColor(AppUtils.self().getContext(), resId);
    }

    /**
     * 获取字符串
     *
     * @param resId
     * @return
     */
    public static String getString(@StringRes int resId) {
        return AppUtils.self().getContext().getString(resId);
    }
    /**
     * 整型
     * @param resId
     * @return
     */
    public static int getInteger(@IntegerRes int resId) {
        return AppUtils.self().getContext().getResources().getInteger(resId);
    }
    /**
     * 获取数组字符串
     *
     * @param resId
     * @return
     */
    public static String[] getArrStr(int resId) {
        return AppUtils.self().getContext().getResources().getStringArray(resId);
    }
    /**
     * 获取数组整型
     *
     * @param resId
     * @return
     */
    public static int[] getArrInt(int resId) {
        return AppUtils.self().getContext().getResources().getIntArray(resId);
    }
    /**
     * 获取Dawable
     *
     * @param resId
     * @return
     */
    public static Drawable getDrawable(@DrawableRes int resId) {
        return ContextCompat.getDrawable(AppUtils.self().getContext(), resId);
    }

    /**
     * 获取尺寸
     * @param resId 资源id
     * @return
     */
    public static float getDimen(@DimenRes int resId){
        // Returns the dimension converted to pixels as an unrounded float.
        return AppUtils.self().getContext().getResources().getDimension(resId);
    }
    /**
     * 获取尺寸（像素）
     * @param resId 资源id
     * @return
     */
    public static int getDimenPx(@DimenRes int resId){
        // Rounds the pixel size to an int, with any nonzero size giving at least 1: 1.4 px gives 1
        // and 0.3 px also gives 1.
        return AppUtils.self().getContext().getResources().getDimensionPixelSize(resId);
    }
}
