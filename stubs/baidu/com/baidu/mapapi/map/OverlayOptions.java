// Stand-in for the Baidu map SDK's OverlayOptions: what a BaiduMap overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
