/*
 * Collects string constants: the SharedPreferences file name, the keys for entries in that file,
 * and some plain string values such as KM and Mile or yes and no. Only plain text is defined here,
 * and nothing checks that two constants differ, so any two with equal text would read and write
 * the same entry.
 */
package com.cn.melribex.utils;

public class Constants {
	/**
	 * Both fields hold the same text but are separate, and neither is final, so reassigning
	 * PREFERENCES_PREFENCE_NAME at runtime makes getMyPref open a different file, where earlier
	 * entries are not found.
	 */
	public static String APP_IDENTIFIER = "NILOX DOC";
	public static String PREFERENCES_PREFENCE_NAME = "NILOX DOC";
	public static final String PREFENCES_LAST_DEVICE_NAME = "LastDeviceName";
	public static final String PREFENCES_LAST_DEVICE_ADDRESS = "LastDeviceAddress";
	public static String PREFERENCES_ISLOGIN = "is_login";
	public static String PREFERENCES_FIRST_LAUNCHING = "first_launcher";
	public static String PREFERENCES_FIRST_CONNECT = "first_connect";
	public static String PREFERENCE_MODE_SELECT = "mode_select";
	public static String PREFERENCE_MODE_BEGINNER = "beginner";
	public static String PREFERENCE_MODE_INTERMEDIATE = "intermediate";
	public static String PREFERENCE_MODE_ADVANCED = "advanced";
	public static final String PREFENCES_LAST_VEHICLE = "lastVehicle";
	public static final String PREFENCES_LAST_SKATE = "skate";
	public static final String PREFENCES_LAST_OFFROAD = "offroad";
	public static final String PREFENCES_LAST_FIGHTER = "fighter";
	public static final String PREFENCES_LAST_M1 = "m1";
	public static final String PREFENCES_LIGHT_TEXT_MODE = "light_text_mode";
	public static final String PREFERENCES_UNIT_STATE = "unit_state";
	/**
	 * KM and Mile are exact-case texts, and a stored string keeps its case, so any comparison with
	 * them must use the same case.
	 */
	public static final String PREFERENCES_UNIT_STATE_KM = "KM";
	public static final String PREFERENCES_UNIT_STATE_MILE = "Mile";
	public static final String PREFERENCES_JSON_ARRAY = "JsonArray";
	public static final String PREFERENCES_NAME = "name";
	/**
	 * These camel-case keys differ from the spaced "first name" and "last name" keys further down,
	 * so each pair addresses separate entries.
	 */
	public static final String PREFERENCES_FIRST_NAME = "firstName";
	public static final String PREFERENCES_LAST_NAME = "lastName";
	public static final String PREFERENCES_PASSWORD = "password";
	public static final String PREFERENCES_OLD_PASSWORD = "oldPassword";
	public static final String PREFERENCES_DEVICE = "device_saved";
	
	
	public static final String PREFENCES_PERSONAL_MODE = "personal_mode";
	public static final String PREFERENCES_AVG_SPEED = "avgSpeed";
	public static final String PREFERENCES_TIME = "time";
	public static final String PREFERENCES_DISTANCE = "distance";
	public static final String PREFERENCES_TOP_SPEED = "topSpeed";
	public static final String PREFERENCES_TIMEINTERVAL = "timeInterval";
	public static final String PREFERENCES_FACEBOOK  = "facebook";
	public static final String PREFERENCES_FACEBOOK_YES  = "yes";
	public static final String PREFERENCES_FACEBOOK_NO  = "no";
	
	
	
	public static final String PREFENCES_M1_LIGHT_MODE = "m1_light_mode";
	public static final String PREFERENCES_COLOR_DATA = "color_data";
	public static final String PREFERENCES_COLOR_RGB = "color_rgb";
	public static final String PREFERENCES_COLOR_JIAODU = "color_jiaodu";
	public static final String PREFERENCES_COLOR_LIANGDU = "color_liangdu";
	
	
	
	/**
	 * Keys may contain spaces, and SharedPreferences matches keys exactly, so every lookup must
	 * keep the space.
	 */
	public static final String PREFENCES_PICTURE_PATH = "picture path";
	public static final String PREFENCES_PICTURE_PATH_INTERNET = "picture path internet";
	
	public static final String PREFERENCES_GET_FIRST_NAME = "first name";
	public static final String PREFERENCES_GET_LAST_NAME = "last name";
}
