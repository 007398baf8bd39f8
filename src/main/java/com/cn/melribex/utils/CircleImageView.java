package com.cn.melribex.utils;
// SKELETON: compiles only; issue 7 replaces it.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    public CircleImageView(Context context) { super(context); }
    public CircleImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}
