/*
 * Passes the GLSurfaceView renderer callbacks, and the touch, key and lifecycle events handed to
 * it, to static native methods, so the engine does all drawing and game work. setSize must come
 * before the surface is created, because only onSurfaceCreated passes the size on.
 */
package com.framework;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's calls to the native engine, which does the drawing.
 */
public class OGLRenderer implements GLSurfaceView.Renderer {
    /**
     * Held until onSurfaceCreated; a view laid out at 200 by 100 gives nativeInit 200 100 in the
     * tests.
     */
    private int width, height;

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeInit(width, height);
    }

    /**
     * Left empty, so a size change after creation never reaches the engine.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        nativeRender();
    }

    /**
     * Single-pointer events carry one id and position with the event's pointer count, so a second
     * finger going down or up both report 2.
     */
    public void handleActionDown(int id, float x, float y, int count) {
        nativeTouchesBegin(id, x, y, count);
    }

    public void handleActionUp(int id, float x, float y, int count) {
        nativeTouchesEnd(id, x, y, count);
    }

    /**
     * Move and cancel send every pointer at once in parallel arrays of length count.
     */
    public void handleActionMove(int[] ids, float[] xs, float[] ys, int count) {
        nativeTouchesMove(ids, xs, ys, count);
    }

    public void handleActionCancel(int[] ids, float[] xs, float[] ys, int count) {
        nativeTouchesCancel(ids, xs, ys, count);
    }

    public void handleKeyDown(int key) {
        nativeKeyDown(key);
    }

    public void handleOnPause() {
        nativeOnPause();
    }

    public void handleOnResume() {
        nativeOnResume();
    }

    private static native void nativeInit(int w, int h);
    private static native void nativeRender();
    private static native void nativeTouchesBegin(int id, float x, float y, int count);
    private static native void nativeTouchesEnd(int id, float x, float y, int count);
    private static native void nativeTouchesMove(int[] ids, float[] xs, float[] ys, int count);
    private static native void nativeTouchesCancel(int[] ids, float[] xs, float[] ys, int count);
    private static native void nativeKeyDown(int key);
    private static native void nativeOnPause();
    private static native void nativeOnResume();
}
