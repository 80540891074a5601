/*
 * Holds process-wide state as static fields shared across screens: the server addresses, runtime
 * ids and links, the cached app list, preference handles, the selected position and the wallpaper
 * table. It also holds one helper that plays the shake animation. Nothing synchronizes these
 * fields, so each reader sees whatever the last writer stored.
 */
package com.sollario.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.sollario.gesturelock.R;
import com.sollario.model.AppItem;

import java.util.ArrayList;

public class AppConfig {

    // Base address of the publisher's server; the system property "appserver.url" points it elsewhere
    public static String serverUrl = System.getProperty("appserver.url", "http://appserver.example/");
    /**
     * Computed once when the class loads, so assigning serverUrl later leaves serviceUrl
     * unchanged.
     */
    public static String serviceUrl = serverUrl + "service/apps/";
    public static int appId = 1;
    public static String deviceToken;
    public static String privacyLink;
    public static String appLink;
    /**
     * Starts empty; ExitScreenTest replaces it with a new list so that each test begins with
     * nothing cached.
     */
    public static ArrayList<AppItem> cachedApps = new ArrayList<>();

    public static SharedPreferences imagePrefs;
    public static SharedPreferences positionPrefs;
    public static SharedPreferences imageDataPrefs;
    public static SharedPreferences sourcePrefs;
    public static int selectedPosition;
    /**
     * WallpaperAdapter shows the grid in the order of this array.
     */
    public static int[] wallpaperResIds = {R.drawable.wallpaper_1, R.drawable.wallpaper_2,
            R.drawable.wallpaper_3, R.drawable.wallpaper_4};

    /**
     * Loads anim_shake and starts it on the view at once.
     */
    public static void shakeView(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_shake));
    }
}
