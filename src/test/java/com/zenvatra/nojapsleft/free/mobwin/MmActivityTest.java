/*
 * Tests MmActivity against a local GameServer that serves copies of the files in stubs/server,
 * with external storage in a temporary folder. What reached the game is checked through log lines
 * under the tag "game", and the server's request list shows what the client sent. The game,
 * downloads and dialogs run on other threads, so checks go through await, which idles the main
 * looper until a condition holds or ten seconds pass. startGame drives the fake surface so the GL
 * thread starts, and tearDown ends any running game before stopping the server.
 */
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
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    /**
     * Day count the app keeps for its update delay; deleted in setUp so each test starts as a
     * first run.
     */
    File site, sd, timeDat = new File("/data/data/com.zenvatra.nojapsleft.free.mobwin/time.dat");
    ActivityController<MmActivity> controller;
    /**
     * True while a game thread runs, so tearDown knows it must end it.
     */
    boolean game;
    MmActivity activity;

    @Before public void setUp() throws Exception {
        site = tmp.newFolder();
        // Copies are served so that a test may edit a reply such as r1.do without changing the
        // files in stubs/server.
        for (File f : new File("stubs/server").listFiles())
            Files.copy(f.toPath(), new File(site, f.getName()).toPath());
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server = new GameServer(0, site);
        // Must be set before the activity starts, because the base address is fetched from
        // entryURL during onCreate.
        ParserContext.entryURL = "http://127.0.0.1:" + server.server.getAddress().getPort() + "/url.xml";
        sd = tmp.newFolder();
        new File(sd, "NoJapsLeft").mkdir();
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        timeDat.getParentFile().mkdirs();
        timeDat.delete();
        // The flag is static, so it is reset here; endGame waits for it to turn false.
        DemoGLSurfaceView.frontflag = false;
    }

    @After public void tearDown() {
        if (game)
            endGame();
        server.server.stop(0);
    }

    void start() {
        // setup runs create, start and resume, so onCreate's update check is already under way on
        // return.
        controller = Robolectric.buildActivity(MmActivity.class).setup();
        activity = controller.get();
    }

    void startGame() {
        start();
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(activity.mGLView).getFakeSurfaceHolder();
        // The fake holder does not call surfaceCreated by itself; emitSurfaceChanged at 480x320
        // then starts the GL thread through GLSurfaceView_SDL.surfaceChanged.
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
        h.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 320);
        game = true;
        // A swapBuffers log line shows the game loop has begun drawing frames.
        await(() -> logged("swapBuffers"));
    }

    void endGame() {
        game = false;
        controller.pause().stop().destroy();
        // Destroy calls exitApp; the game has finished only once it logs game over and clears
        // frontflag.
        await(() -> logged("game over.*") && !DemoGLSurfaceView.frontflag);
    }

    static boolean logged(String regex) {
        // String.matches must match the whole message, so patterns need .* for any trailing text.
        return ShadowLog.getLogsForTag("game").stream().anyMatch(l -> l.msg.matches(regex));
    }

    static void await(BooleanSupplier condition) {
        // Each round fails once ten seconds have passed, idles the main looper so that posted
        // runnables run, then sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
    }

    void key(int code) {
        // A press is a down event followed by an up event, both sent through the activity's key
        // handling.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    static AlertDialog awaitDialog(String message) {
        // Only the latest dialog counts, and its message must equal the text exactly.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    Intent awaitInstaller() {
        // Peeks first so the intent is not consumed until it exists, then takes it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        return intent;
    }

    @Test public void startRunsTheGameUntilDestroyEndsIt() {
        startGame();
        assertTrue(logged("nativeInitJavaCallbacks") && logged("nativeMoreJavaCallbacks"));
        assertTrue(logged("nativeResize 480 320"));
        assertTrue(logged("nativeInit 480 320 .*\\.apk 1"));
        endGame();
        assertTrue(logged("nativeDone"));
    }

    @Test public void touchReachesTheGame() {
        start();
        // The action codes 0, 1 and 2 appear as the last number of each nativeMouse line.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE })
            activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 20, 0));
        assertTrue(logged("nativeMouse 10 20 0") && logged("nativeMouse 10 20 1") && logged("nativeMouse 10 20 2"));
    }

    @Test public void backKeyReachesTheGame() {
        start();
        key(KeyEvent.KEYCODE_BACK);
        // KEYCODE_BACK is 4; the second number is 1 for the down event and 0 for the up event.
        assertTrue(logged("nativeKey 4 1") && logged("nativeKey 4 0"));
    }

    @Test public void volumeKeysStepTheMusicVolumeWithinItsRange() {
        start();
        AudioManager am = activity.mGLView.am;
        // Twenty presses exceed the music range, so the volume must stop at the maximum; one down
        // press then gives maximum minus 1.
        for (int i = 0; i < 20; i++) key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test public void pauseAndResumeReachTheGame() {
        start();
        // Before any pause, key code 25 has not been sent.
        assertFalse(logged("nativeKey 25 .*"));
        controller.pause();
        // A pause reaches the game as a press and release of key code 24, and a resume as code 25.
        assertTrue(logged("nativeKey 24 1") && logged("nativeKey 24 0"));
        controller.resume();
        assertTrue(logged("nativeKey 25 1") && logged("nativeKey 25 0"));
    }

    @Test public void gameAsksForMoreAfterTheBackKey() {
        startGame();
        key(KeyEvent.KEYCODE_BACK);
        awaitDialog("A new game is out: try it now!");
        // After the back key, an r2.do request carrying state=1 must have reached the server.
        assertTrue(server.requests.stream().anyMatch(r -> r.matches("/r2\\.do\\?.*&state=1")));
    }

    @Test public void updateAfterTheDelayResumesItsDownloadAndInstalls() throws Exception {
        // A stored day of 0 lies far in the past, so the update delay has passed and the check
        // runs at start.
        Files.writeString(timeDat.toPath(), "0");
        byte[] update = Files.readAllBytes(new File(site, "update.apk").toPath());
        // The first 10 bytes of the update sit in the .tmp file; the download must resume from
        // byte 10 with a RANGE request and still yield the whole file.
        Files.write(new File(sd, "NoJapsLeft/com.zenvatra.nojapsleft.free.mobwin.tmp").toPath(), Arrays.copyOf(update, 10));
        start();
        AlertDialog dialog = awaitDialog(activity.getString(R.string.updatemsg));
        assertEquals(activity.getString(R.string.updatewarning), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertArrayEquals(update, Files.readAllBytes(Path.of(awaitInstaller().getData().getPath())));
    }

    @Test public void declinedUpdateGoesOnToThePushedGameSentWithNoLength() throws Exception {
        Files.writeString(timeDat.toPath(), "0");
        // Chunked replies carry no length, so the client must read until the stream ends.
        server.chunked = true;
        start();
        awaitDialog(activity.getString(R.string.updatemsg)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitDialog("A new game is out: try it now!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(new File(sd, "NoJapsLeft/push.apk"), new File(awaitInstaller().getData().getPath()));
    }

    @Test public void noNewerVersionGoesStraightToThePushedGame() throws Exception {
        Files.writeString(timeDat.toPath(), "0");
        Path r1 = new File(site, "r1.do").toPath();
        // With the server's version equal to the 1.0 that the client sends, no update dialog
        // appears and the pushed game is offered next.
        Files.writeString(r1, Files.readString(r1).replace("<ver>1.1</ver>", "<ver>1.0</ver>"));
        start();
        awaitDialog("A new game is out: try it now!");
    }

    @Test public void firstRunStoresTheDayAndNothingShowsBeforeTheDelay() throws Exception {
        start();
        // The stored value is days since the epoch; for example, 172800000 ms gives 2.
        assertEquals(Long.toString(System.currentTimeMillis() / 86400000), Files.readString(timeDat.toPath()));
        start();
        // The second start falls on the same day, so the delay has not passed and no dialog
        // appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test public void pushedGameAlreadyThereIsNotDownloadedAgain() throws Exception {
        new File(sd, "NoJapsLeft/push.apk").createNewFile();
        start();
        activity.goMore(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing signals that the request has ended, so the test sleeps to give it time to reach
        // the server.
        Thread.sleep(500);
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/r2.do")));
        assertFalse(server.requests.contains("/push.apk"));
    }

    @Test public void commitSendsNameAndScore() {
        start();
        assertEquals(1, activity.internetUtil.Commit(new UserInfo("ann lee", "120")));
        // The space in the name is sent as +; state=0 is the game state set in onCreate.
        assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("&state=0&name=ann+lee&goal=120")));
        // The server rejects an empty name with state 0, so Commit returns 0.
        assertEquals(0, activity.internetUtil.Commit(new UserInfo("", "120")));
    }

    @Test public void rankingListsTheBestFirst() {
        start();
        for (String[] score : new String[][] { { "ann", "120" }, { "bob", "300" }, { "cy", "50" } })
            activity.internetUtil.Commit(new UserInfo(score[0], score[1]));
        String[][] rank = activity.internetUtil.getStringArray();
        assertArrayEquals(new String[] { "bob", "300", LocalDate.now().toString() }, rank[0]);
        assertEquals("ann", rank[1][0]);
        assertEquals("cy", rank[2][0]);
        // The array has more rows than the server returned, and the unused rows hold null.
        assertNull(rank[3][0]);
    }

    @Test public void serverAddressIsFoundOnceFromTheEntry() {
        start();
        activity.internetUtil.getStringArray();
        // One fetch of url.xml must serve both the r1.do request at start and the later r4.do
        // request.
        assertEquals(1, server.requests.stream().filter(r -> r.equals("/url.xml")).count());
        // Request 0 is url.xml; in request 1 the IMEI is empty and the user agent starts with
        // Mozilla.
        assertTrue(server.requests.get(1).matches("/r1\\.do\\?id=1000045&ver=1\\.0&imei=&ua=Mozilla.+&state=0"));
        assertTrue(server.requests.get(2).startsWith("/r4.do?id=1000045&"));
    }

    @Test public void unreachableServerGivesNoRankingAndNoCommit() {
        // Nothing listens on port 1, so the base address is never found.
        ParserContext.entryURL = "http://127.0.0.1:1/url.xml";
        start();
        // time.dat is written only after the server answers.
        assertFalse(timeDat.exists());
        assertNull(activity.internetUtil.getStringArray());
        assertEquals(0, activity.internetUtil.Commit(new UserInfo("ann", "120")));
    }
}
