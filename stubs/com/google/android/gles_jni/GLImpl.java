/*
 * Stand-in for the platform's native OpenGL ES binding (com.google.android.gles_jni.GLImpl): no GL
 * driver runs here. EGL10's own constants create one through EGLContextImpl, so this empty GL is
 * enough; the GL10 that is drawn with comes from the stand-in EGLImpl beside it.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Unlike the platform class, implements no GL10.
 */
public class GLImpl implements GL {
}
