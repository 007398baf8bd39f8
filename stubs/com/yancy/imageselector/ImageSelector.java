// SKELETON (compiles only; issue 7 makes it the stand-in).
package com.yancy.imageselector;

import android.support.v4.app.Fragment;

public class ImageSelector {
    public static void open(Fragment fragment, ImageConfig config) {}
}
