// Stand-in for the Baidu map SDK (a map renderer that cannot run here): keeps the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context;
    }
}
