package com.cn.melribex.utils;
// SKELETON: compiles only; issue 7 replaces it.

import android.content.Context;

public class CheckAppUpdataUtils {
    public static void checkUpdate(Context context, String url) {}
}
