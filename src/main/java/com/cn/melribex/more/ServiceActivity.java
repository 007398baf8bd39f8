/*
 * An information screen with the service title and text resources.
 */
package com.cn.melribex.more;

import com.cn.melribex.R;

public class ServiceActivity extends InfoActivity {

    public ServiceActivity() {
        super(R.string.service_title, R.string.service_text);
    }
}
