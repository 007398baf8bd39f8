/*
 * An information screen with the terms title and text resources.
 */
package com.cn.melribex.more;

import com.cn.melribex.R;

public class TermsActivity extends InfoActivity {

    public TermsActivity() {
        super(R.string.terms_title, R.string.terms_text);
    }
}
