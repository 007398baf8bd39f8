package com.cn.melribex.utils;
// SKELETON: compiles only; issue 7 replaces it.

import android.content.Context;
import android.widget.ImageView;

import com.yancy.imageselector.ImageLoader;

public class GlideLoader implements ImageLoader {
    @Override
    public void displayImage(Context context, String path, ImageView imageView) {}
}
