package com.cn.melribex.map;
// SKELETON: compiles only; issue 5 replaces it.

import android.support.v7.app.AppCompatActivity;

public class ActivitiesAcvitity extends AppCompatActivity {
}
