// Stand-in for the image selector library (com.yancy.imageselector), which no registry here serves.
// Only the members the app calls: the picker lists the image files of the config's folder.
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
