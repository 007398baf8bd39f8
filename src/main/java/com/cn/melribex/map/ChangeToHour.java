package com.cn.melribex.map;
// SKELETON: compiles only; issue 5 replaces it.

public class ChangeToHour {
    public static String changeTomin(int seconds) { return String.valueOf(seconds); }
}
