// Stand-in for the image selector library (com.yancy.imageselector), which no registry here serves.
// Only the members the app calls: the picker lists the image files of the config's folder.
package com.yancy.imageselector;

import java.io.Serializable;
import java.util.ArrayList;

/** Kept: the loader, the title colours, the folder (under the external storage), the request code. */
public class ImageConfig implements Serializable {
    ImageLoader loader;
    int titleBgColor;
    int titleTextColor;
    String filePath;
    int requestCode;

    public static class Builder {
        private final ImageConfig mConfig = new ImageConfig();

        public Builder(ImageLoader loader) {
            mConfig.loader = loader;
        }

        public Builder steepToolBarColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            mConfig.titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            mConfig.titleTextColor = color;
            return this;
        }

        public Builder singleSelect() {
            return this;
        }

        public Builder crop() {
            return this;
        }

        public Builder mutiSelectMaxSize(int size) {
            return this;
        }

        public Builder pathList(ArrayList<String> pathList) {
            return this;
        }

        public Builder filePath(String path) {
            mConfig.filePath = path;
            return this;
        }

        public Builder showCamera() {
            return this;
        }

        public Builder requestCode(int requestCode) {
            mConfig.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return mConfig;
        }
    }
}
