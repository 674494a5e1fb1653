/*
 * Passes surface size changes to native code. On a draw frame it registers Java callbacks, loads
 * the application and sdl_main libraries in that order, and calls nativeInit with the size, the
 * APK path and the activity's sdFlag. After nativeInit returns, the process exits unless
 * DemoGLSurfaceView.frontflag is set, and if it is set the flag is cleared. The context is cast to
 * MmActivity both in onDrawFrame and in gomore.
 */
package com.zenvatra.nojapsleft.free.mobwin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer extends GLSurfaceView_SDL.Renderer {
        
	private Context context = null;
        public DemoRenderer(Context _context) {
        	context = _context;
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }

        /**
         * The size is stored because onDrawFrame passes it to nativeInit.
         */
        public void onSurfaceChanged(GL10 gl, int w, int h) {
                width = w;
                height = h;
            nativeResize(w, h);
        }

        public void onDrawFrame(GL10 gl) {

		nativeInitJavaCallbacks();
        System.loadLibrary("application");
        nativeMoreJavaCallbacks();
        System.loadLibrary("sdl_main");
                
        nativeInit(width, height, GetApkPath(),((MmActivity) context).sdFlag);
        if(!DemoGLSurfaceView.frontflag)
        {
        	Log.i("plantsstory","!!.");
        	System.exit(0);
        }
        else
        {
        	DemoGLSurfaceView.frontflag = false;
        }
        }
        
        public int gomore(int status)
        {
        	((MmActivity) context).goMore(status);
        	return 0;
        }
        
        public void exitApp()
        {
        	nativeDone();
        }

        /**
         * Converts the base class SwapBuffers result to 1 or 0.
         */
        public int swapBuffers() {
             return super.SwapBuffers() ? 1 : 0;
        }

	    private int width;
        private int height;
       
        /**
         * Returns the installed APK's source path, or null when the package name is null or the
         * lookup throws.
         */
        private String GetApkPath()
        {
                PackageManager packMgmr = context.getPackageManager();
                String packName=context.getPackageName();
                String apkFilePath=null;
                if(packName==null)
                return null;
                try
                {
                apkFilePath = packMgmr.getApplicationInfo(packName, 0).sourceDir;
                }
                catch(Exception e){
                }
                Log.i("plantsstory", apkFilePath);
                return apkFilePath;
        }
      
       
        // Implemented in native code
        private native void nativeInit(int w, int h, String apk_path,int sdFlag);
        private native void nativeInitJavaCallbacks();
        private native void nativeMoreJavaCallbacks();
        private native void nativeResize(int w, int h);
        private native void nativeDone();
        
}
