/*
 * An information screen with the videos title and text resources.
 */
package com.cn.melribex.more;

import com.cn.melribex.R;

public class VideoActivity extends InfoActivity {

    public VideoActivity() {
        super(R.string.videos_title, R.string.videos_text);
    }
}
