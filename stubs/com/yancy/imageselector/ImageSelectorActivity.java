// SKELETON (compiles only; issue 7 makes it the stand-in).
package com.yancy.imageselector;

import android.app.Activity;

public class ImageSelectorActivity extends Activity {
}
