// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: decodes the drawable through the SDK's context.
package com.baidu.mapapi.map;

import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId,
                BitmapFactory.decodeResource(SDKInitializer.context.getResources(), resourceId));
    }
}
