/*
 * Bundles a title, text and type so one engine message travels as one object.
 */
package com.framework;

/**
 * One message from the engine, carried to OGLActivity's handler.
 */
public class MsgBox {
    public String title;
    public String cont;
    public int type;

    public MsgBox(String title, String cont, int type) {
        this.title = title;
        this.cont = cont;
        this.type = type;
    }
}
