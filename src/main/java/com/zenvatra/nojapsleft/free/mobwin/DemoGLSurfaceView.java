/*
 * Connects a GL surface to native code: touches go to nativeMouse, the back key goes to nativeKey,
 * and the volume keys set the music stream volume from Java. Pause and resume set and clear the
 * static frontflag, which DemoRenderer also reads and clears, and each sends a synthetic volume
 * key press and release to native code.
 */
package com.zenvatra.nojapsleft.free.mobwin;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

class DemoGLSurfaceView extends GLSurfaceView_SDL {

    public DemoGLSurfaceView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mParent = context;
	    // The music stream's max and current volume are read once here, and later volume keys
	    // update the cached current value instead of reading it again.
	    am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    current = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        setEGLConfigChooser(Globals.NeedDepthBuffer);
    	mRenderer = new DemoRenderer(context);
    	setRenderer(mRenderer);

    }

    @Override public boolean onTouchEvent(final MotionEvent event) {
    	    	// Down, up and move become 0, 1 and 2. Any other action stays -1 and is not
    	    	// forwarded, but the event is still consumed.
    	    	int action = -1;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            action = 0;
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                            action = 1;
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        action = 2;
                    }
                    if (action >= 0) {
                    	  nativeMouse((int)event.getX(), (int)event.getY(), action);
                    }
                    return true;
    	}
    
    
    public void exitApp()
    {
    	mRenderer.exitApp();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    	    
    	
    	if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
    		// Volume is clamped to 0..max: with max 15 and current 15, another press leaves 15.
    		// Flag 0 asks for no system volume UI.
    		if(current < max){
				++current;
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if(current > 0){
				--current;
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
		}else if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		nativeKey(keyCode,1);
    	}
        // Every key returns true, so other keys are consumed with no effect.
        return true;
    }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		nativeKey(keyCode,0);
    	}
        return true;
    }
    
    
    @Override public void onPause() {
    		frontflag = true;
    		nativeKey(KeyEvent.KEYCODE_VOLUME_UP,1);
    		nativeKey(KeyEvent.KEYCODE_VOLUME_UP,0);
    }
    
    
    
    
    @Override public void onResume() {
    	if(frontflag)
    	{
    		frontflag = false;
        	nativeKey(KeyEvent.KEYCODE_VOLUME_DOWN,1);
        	nativeKey(KeyEvent.KEYCODE_VOLUME_DOWN,0);
    	}
    	super.onResume();
    }

    DemoRenderer mRenderer;
    Context mParent;
    AudioManager am;
    int max;
    int current;
    public native void nativeKey(int keyCode, int down);
    public native void nativeMouse(int x, int y, int action);
    static boolean frontflag = false;
}
