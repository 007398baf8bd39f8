package com.cn.melribex.more;
// SKELETON: compiles only; issue 6 replaces it.

import android.support.v7.app.AppCompatActivity;

public class ProblemsActivity extends AppCompatActivity {
}
