/*
 * Keeps one static context, replaced by each setContext call.
 */
package com.framework;

import android.content.Context;

/**
 * Keeps the context that the engine's bitmap calls use.
 */
public class Cocos2dxBitmap {
    private static Context context;

    public static void setContext(Context context) {
        Cocos2dxBitmap.context = context;
    }
}
