// SKELETON (compiles only; issue 7 makes it the stand-in).
package com.yancy.imageselector;

import java.util.ArrayList;

public class ImageConfig {
    public static class Builder {
        public Builder(ImageLoader loader) {}
        public Builder steepToolBarColor(int color) { return this; }
        public Builder titleBgColor(int color) { return this; }
        public Builder titleSubmitTextColor(int color) { return this; }
        public Builder titleTextColor(int color) { return this; }
        public Builder singleSelect() { return this; }
        public Builder crop() { return this; }
        public Builder mutiSelectMaxSize(int size) { return this; }
        public Builder pathList(ArrayList<String> pathList) { return this; }
        public Builder filePath(String path) { return this; }
        public Builder showCamera() { return this; }
        public Builder requestCode(int requestCode) { return this; }
        public ImageConfig build() { return new ImageConfig(); }
    }
}
