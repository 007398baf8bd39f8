/*
 * An information screen with the introduction title and text resources.
 */
package com.cn.melribex.more;

import com.cn.melribex.R;

public class IntroductionActivity extends InfoActivity {

    public IntroductionActivity() {
        super(R.string.introduction_title, R.string.introduction_text);
    }
}
