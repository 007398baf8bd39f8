/*
 * An information screen with the problems title and text resources.
 */
package com.cn.melribex.more;

import com.cn.melribex.R;

public class ProblemsActivity extends InfoActivity {

    public ProblemsActivity() {
        super(R.string.problems_title, R.string.problems_text);
    }
}
