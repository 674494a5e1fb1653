package com.zenvatra.nojapsleft.free.mobwin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.zenvatra.testInternet.ParserContext;
import com.zenvatra.testInternet.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MmActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    GameServer server;
    File site, sd, timeDat = new File("/data/data/com.zenvatra.nojapsleft.free.mobwin/time.dat");
    ActivityController<MmActivity> controller;
    MmActivity activity;

    @Before public void setUp() throws Exception {
        site = tmp.newFolder();
        for (File f : new File("stubs/server").listFiles())
            Files.copy(f.toPath(), new File(site, f.getName()).toPath());
        server = new GameServer(0, site);
        ParserContext.entryURL = "http://127.0.0.1:" + server.server.getAddress().getPort() + "/url.xml";
        sd = tmp.newFolder();
        new File(sd, "NoJapsLeft").mkdir();
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        timeDat.getParentFile().mkdirs();
        timeDat.delete();
        DemoGLSurfaceView.frontflag = false;
    }

    @After public void tearDown() {
        server.server.stop(0);
    }

    void start() {
        controller = Robolectric.buildActivity(MmActivity.class).setup();
        activity = controller.get();
    }

    void startGame() {
        start();
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(activity.mGLView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
        h.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 320);
        await(() -> logged("swapBuffers"));
    }

    void endGame() {
        controller.pause().stop().destroy();
        await(() -> logged("game over.*") && !DemoGLSurfaceView.frontflag);
    }

    static boolean logged(String regex) {
        return ShadowLog.getLogsForTag("game").stream().anyMatch(l -> l.msg.matches(regex));
    }

    static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test public void startRunsTheGameOnTheGlThread() {
        startGame();
        assertTrue(logged("nativeInitJavaCallbacks") && logged("nativeMoreJavaCallbacks"));
        assertTrue(logged("nativeResize 480 320"));
        assertTrue(logged("nativeInit 480 320 .*\\.apk 1"));
        endGame();
    }
}
