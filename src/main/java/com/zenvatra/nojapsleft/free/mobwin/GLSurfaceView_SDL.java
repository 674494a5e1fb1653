/*
 * Starts one background thread, on the first surfaceChanged call, that sets up EGL and then calls
 * the renderer's onSurfaceCreated, onSurfaceChanged and onDrawFrame in that order. Once
 * onDrawFrame returns, the thread tears EGL down. setRenderer and setEGLConfigChooser must be
 * called before the surface first gets a size, because the thread reads mRenderer and mNeedDepth
 * only when it starts. surfaceCreated, surfaceDestroyed, onPause and onResume have empty bodies in
 * this class.
 */
package com.zenvatra.nojapsleft.free.mobwin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView whose GL thread sets up EGL once the surface has a size and
 * hands it to the renderer; the renderer's onDrawFrame runs the whole game.
 */
public class GLSurfaceView_SDL extends SurfaceView implements SurfaceHolder.Callback {

    public GLSurfaceView_SDL(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setEGLConfigChooser(boolean needDepth) {
        mNeedDepth = needDepth;
    }

    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, final int w, final int h) {
        // Only the first size change starts a thread; later calls return here, so the renderer
        // keeps the width and height it was first given.
        if (mGLThread != null)
            return;
        mGLThread = new Thread("GLThread") {
            @Override public void run() {
                mRenderer.run(mNeedDepth, getHolder(), w, h);
            }
        };
        mGLThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public static abstract class Renderer {
        public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);

        public abstract void onSurfaceChanged(GL10 gl, int width, int height);

        public abstract void onDrawFrame(GL10 gl);

        /**
         * Valid only while run is inside onDrawFrame on the GL thread: run sets mEgl and mSurface,
         * and the surface is destroyed after onDrawFrame returns.
         */
        public boolean SwapBuffers() {
            return mEgl.eglSwapBuffers(mDisplay, mSurface);
        }

        void run(boolean needDepth, SurfaceHolder holder, int w, int h) {
            mEgl = (EGL10) EGLContext.getEGL();
            mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The EGL version written into this array is not kept.
            mEgl.eglInitialize(mDisplay, new int[2]);
            EGLConfig[] configs = new EGLConfig[1];
            // Asks only for a depth size, 16 bits when needDepth is true and 0 otherwise; EGL_NONE
            // ends the attribute list.
            int[] spec = { EGL10.EGL_DEPTH_SIZE, needDepth ? 16 : 0, EGL10.EGL_NONE };
            // Only the first matching config is taken, and the count written to the last array is
            // not read.
            mEgl.eglChooseConfig(mDisplay, spec, configs, 1, new int[1]);
            EGLContext context = mEgl.eglCreateContext(mDisplay, configs[0], EGL10.EGL_NO_CONTEXT, null);
            mSurface = mEgl.eglCreateWindowSurface(mDisplay, configs[0], holder, null);
            // The context must be current on this thread before any GL call, including those the
            // renderer makes through gl.
            mEgl.eglMakeCurrent(mDisplay, mSurface, mSurface, context);
            GL10 gl = (GL10) context.getGL();
            onSurfaceCreated(gl, configs[0]);
            onSurfaceChanged(gl, w, h);
            // Blocks for the whole game, so the release and teardown below run only after
            // onDrawFrame returns.
            onDrawFrame(gl);
            mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            mEgl.eglDestroySurface(mDisplay, mSurface);
            mEgl.eglDestroyContext(mDisplay, context);
            mEgl.eglTerminate(mDisplay);
        }

        private EGL10 mEgl;
        private EGLDisplay mDisplay;
        private EGLSurface mSurface;
    }

    private Renderer mRenderer;
    private boolean mNeedDepth;
    /**
     * Non-null once the GL thread has started and never reset, so one view runs the game at most
     * once.
     */
    private Thread mGLThread;
}
