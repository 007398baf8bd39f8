/*
 * An information screen with the manual title and text resources.
 */
package com.cn.melribex.more;

import com.cn.melribex.R;

public class UserManualActivity extends InfoActivity {

    public UserManualActivity() {
        super(R.string.manual_title, R.string.manual_text);
    }
}
