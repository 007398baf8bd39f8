package com.cn.melribex.activity;
// SKELETON: compiles only; issue 4 replaces it.

import android.support.v7.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {
}
