package com.belrozo.yuanpei.util.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's annotation processor generate the app's image API, util.glide.ImageLoader.
 */
@GlideModule(glideName = "ImageLoader")
public final class AppImageModule extends AppGlideModule {
}
