/*
 * Loads the native library, shows the game view from the layout and checks for an update when
 * created. Key events and lifecycle calls are forwarded to that DemoGLSurfaceView. The game calls
 * goMore to send a status report, which runs on the UI thread.
 */
package com.zenvatra.nojapsleft.free.mobwin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

public class MmActivity extends Activity {

    static {
        System.loadLibrary("sdl");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 when external storage is mounted, otherwise 0; set before setContentView creates the
        // game view.
        sdFlag = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 1 : 0;
        setContentView(R.layout.mm);
        mGLView = findViewById(R.id.gameview);
        internetUtil = new InternetUtil(this);
        internetUtil.setGameInfoData(1);
        // The download starts only when the update check returns 1.
        if (internetUtil.setUpdateInfoData() == 1) {
            internetUtil.down();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }

    @Override
    protected void onDestroy() {
        // exitApp runs before super.onDestroy, while the view and its game are still in place.
        mGLView.exitApp();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mGLView.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mGLView.onKeyUp(keyCode, event);
    }

    // Called by the game on its own thread
    public void goMore(final int status) {
        // Moves the report onto the UI thread, since the caller is the game's thread; the pushed
        // download starts only when the reply sets exit state 1.
        runOnUiThread(new Runnable() {
            public void run() {
                internetUtil.setGameInfoData(status);
                if (internetUtil.getExitState() == 1) {
                    internetUtil.pushDown();
                }
            }
        });
    }

    public int sdFlag;
    InternetUtil internetUtil;
    DemoGLSurfaceView mGLView;
}
