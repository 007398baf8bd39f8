package com.cn.melribex.activity;
// SKELETON: compiles only; issue 6 replaces it.

import android.support.v7.app.AppCompatActivity;

public class LoginRegisterActivity extends AppCompatActivity {
}
