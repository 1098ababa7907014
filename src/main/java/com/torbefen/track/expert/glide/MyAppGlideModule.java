package com.torbefen.track.expert.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide的编译器由此生成GlideApp
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
