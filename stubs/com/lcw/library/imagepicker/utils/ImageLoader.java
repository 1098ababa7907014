package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

/**
 * Part of the small working replacement for ImagePicker (see ImagePicker): how the picker draws pictures.
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String imagePath);

    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}
