// Stand-in for the image selector library (com.yancy.imageselector), which no registry here serves.
// Only the members the app calls: the picker lists the image files of the config's folder.
package com.yancy.imageselector;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class ImageSelector {
    public static void open(Fragment fragment, ImageConfig config) {
        Intent intent = new Intent(fragment.getActivity(), ImageSelectorActivity.class);
        fragment.startActivityForResult(intent.putExtra("config", config), config.requestCode);
    }
}
