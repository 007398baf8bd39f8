package com.cn.melribex.map;

import java.util.Locale;

public class ChangeToHour {
    /**
     * A ride's clock text, e.g. 3725 seconds give "01:02:05".
     */
    public static String changeTomin(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
