/*
 * Robolectric tests of LiveView against a Dvr: the menu and its library start first, a Dvr is
 * opened with user admin and password 1234, and each test reaches LiveView through ChannelSelect
 * with channels 1 and 3. The Dvr's command log, session count and picture size are checked against
 * what the screen shows and saves. Waits mix main-looper runs with real sleeps, since the
 * connection and pictures arrive from other threads.
 */
package com.galtelix.impaq.one.liveviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtelix.impaq.one.App;
import com.galtelix.impaq.one.R;
import com.galtelix.impaq.one.util.Recorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import standin.Dvr;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	private Dvr dvr;
	private ActivityController<LiveView> controller;
	private LiveView live;

	@Before
	public void startDvr() throws Exception {
		App.start();
		dvr = new Dvr(0, "admin", "1234");
	}

	@After
	public void leave() throws Exception {
		// Only tests that reached open have a controller, and it is torn down before the Dvr
		// closes.
		if (controller != null)
			controller.pause().stop().destroy();
		dvr.close();
	}

	/** Opens LiveView as ChannelSelect starts it, with channels 1 and 3. */
	private void open(String password, boolean playback) {
		// The connection details travel in SelectedDeviceInfor rather than the intent, so they are
		// set first; the port is whatever the Dvr reports.
		SelectedDeviceInfor.device = "front";
		SelectedDeviceInfor.ip = "127.0.0.1";
		SelectedDeviceInfor.port = dvr.port();
		SelectedDeviceInfor.id = "admin";
		SelectedDeviceInfor.pass = password;
		ChannelSelect select = Robolectric.buildActivity(ChannelSelect.class).setup().get();
		((CheckBox) select.findViewById(R.id.ch1)).setChecked(true);
		((CheckBox) select.findViewById(R.id.ch3)).setChecked(true);
		((Spinner) select.findViewById(R.id.SP_PLAYTYPE)).setSelection(playback ? 1 : 0);
		select.findViewById(R.id.btn_slt_ch).performClick();
		// LiveView is built from ChannelSelect's own intent, so a playback run carries its
		// PlayBackDate extra.
		controller = Robolectric.buildActivity(LiveView.class, shadowOf(select).getNextStartedActivity()).setup();
		live = controller.get();
	}

	private String text(int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	private void waitForConnection() {
		// The model label showing Dvr.MODEL is taken as the sign that the connection is up.
		App.waitFor(() -> Dvr.MODEL.equals(text(R.id.deviceLable_port)));
	}

	private void touch(View v, int action, long time) {
		// Each event gets its own down time and an event time that many milliseconds later, at
		// position 10,10 with no meta state.
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + time, action, 10, 10, 0));
	}

	private void doubleTap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 0);
		touch(v, MotionEvent.ACTION_UP, 50);
		touch(v, MotionEvent.ACTION_DOWN, 150);
		touch(v, MotionEvent.ACTION_UP, 200);
	}

	@Test
	public void liveViewConnectsAndDrawsTheDvrsPictures() {
		open("1234", false);
		waitForConnection();
		assertTrue(text(R.id.timeLable_port).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(" ", text(R.id.status_message));
		App.waitFor(() -> text(R.id.fpsLabel_port).matches("FPS : [1-9]\\d*"));
		assertEquals(1, dvr.sessions.get());
	}

	@Test
	public void connectionErrorsAreShown() throws Exception {
		open("4321", false);
		// First the wrong password is shown; then, with the Dvr closed, a correct password meets
		// no connection.
		App.waitFor(() -> "Wrong password.".equals(text(R.id.status_message)));
		controller.pause().stop().destroy();
		dvr.close();
		open("1234", false);
		App.waitFor(() -> "No connection to the DVR.".equals(text(R.id.status_message)));
	}

	@Test
	public void doubleTapShowsASplitFullScreenAndReturnsToFour() {
		open("1234", false);
		waitForConnection();
		// Double-tapping the second split makes it full screen, hides the split frame and asks the
		// Dvr for STREAM 2.
		doubleTap(live.findViewById(LiveView.SCREEN_2));
		assertTrue(SelectedDeviceInfor.fullscreenMode);
		assertEquals(View.INVISIBLE, live.findViewById(R.id.framesplit).getVisibility());
		assertTrue(dvr.log.contains("STREAM 2"));

		View full = live.findViewById(LiveView.FULL_SCREEN_PARAM);
		// A touch on the full view comes before the next-channel button, which moves
		// selected_split from SCREEN_2 to SCREEN_3.
		touch(full, MotionEvent.ACTION_DOWN, 0);
		live.findViewById(R.id.BTN_NEXT_CHANNEL).performClick();
		assertEquals(LiveView.SCREEN_3, LiveView.selected_split);

		// Double-tapping the full view returns to four splits, and the last command asks for
		// STREAM QUAD.
		doubleTap(full);
		assertFalse(SelectedDeviceInfor.fullscreenMode);
		assertEquals(View.VISIBLE, live.findViewById(R.id.framesplit).getVisibility());
		assertEquals("STREAM QUAD", dvr.log.get(dvr.log.size() - 1));
	}

	@Test
	public void ptzMovesWhileHeld() {
		open("1234", false);
		waitForConnection();
		View left = live.findViewById(R.id.ptz_left);
		// Holding left for 100 ms sends a moving command, and release sends PTZ 0 0 0 as the last
		// entry.
		touch(left, MotionEvent.ACTION_DOWN, 0);
		touch(left, MotionEvent.ACTION_UP, 100);
		assertTrue(dvr.log.contains("PTZ 0 1 0"));
		assertEquals("PTZ 0 0 0", dvr.log.get(dvr.log.size() - 1));
	}

	@Test
	public void screenshotSavesTheDvrsPicture() throws Exception {
		open("1234", false);
		waitForConnection();
		File folder = new File(Environment.getExternalStorageDirectory(), "impaq");
		live.findViewById(R.id.ptz_screenshot).performClick();
		// A file may be listed before it is fully written, so the wait also requires it to decode.
		App.waitFor(() -> folder.list() != null && folder.list().length == 1
				&& BitmapFactory.decodeFile(folder.listFiles()[0].getPath()) != null);
		Bitmap shot = BitmapFactory.decodeFile(folder.listFiles()[0].getPath());
		assertEquals(Dvr.WIDTH, shot.getWidth());
		assertEquals(Dvr.HEIGHT, shot.getHeight());

		// the stream changes its width alone: the next picture has the new size
		dvr.width = 320;
		// Half a second lets pictures of the new width arrive before the second shot.
		Thread.sleep(500);
		live.findViewById(R.id.ptz_screenshot).performClick();
		App.waitFor(() -> folder.list().length == 2);
		// File compares by path name, so the newest is the name that sorts last; this relies on
		// names that sort by time.
		File newest = java.util.Collections.max(java.util.Arrays.asList(folder.listFiles()));
		App.waitFor(() -> BitmapFactory.decodeFile(newest.getPath()) != null);
		assertEquals(320, BitmapFactory.decodeFile(newest.getPath()).getWidth());
	}

	private long dvrTimeAdvance() throws Exception {
		// Both readings are parsed in GMT from a label without a year, so only their difference
		// counts: a label moving from 10:00:00 to 10:00:34 gives 34.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long start = format.parse(text(R.id.timeLable_port)).getTime();
		// Two real seconds pass between the readings, with a looper run before each so the label
		// is current.
		Thread.sleep(2000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return (format.parse(text(R.id.timeLable_port)).getTime() - start) / 1000;
	}

	@Test
	public void playbackKeysDriveTheDvrsPlayback() throws Exception {
		open("1234", true);
		waitForConnection();
		assertEquals(View.VISIBLE, live.findViewById(R.id.pb_control_parent).getVisibility());
		// At normal speed the DVR time moves 4 seconds at most over that span.
		assertTrue(dvrTimeAdvance() <= 4);

		Button ff32 = (Button) live.findViewById(R.id.ff32);
		// 32x fast forward marks its own button and turns play back into its play icon; the DVR
		// time then moves at least 32 seconds, and the last command is PB 15.
		ff32.performClick();
		assertEquals(R.drawable.pb_ff32x_over, shadowOf(ff32.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.pb_play, shadowOf(live.findViewById(R.id.play).getBackground()).getCreatedFromResId());
		assertTrue(dvrTimeAdvance() >= 32);
		assertEquals("PB 15", dvr.log.get(dvr.log.size() - 1));
	}

	@Test
	public void menuOpensTheDvrsRemoteSetupPage() {
		open("1234", false);
		waitForConnection();
		// Options item 1 starts RemoteSetup; built from that intent, its WebView loads the DVR's
		// web setup page.
		live.onOptionsItemSelected(new RoboMenuItem(1));
		RemoteSetup setup = Robolectric.buildActivity(RemoteSetup.class, shadowOf(live).getNextStartedActivity()).setup().get();
		assertEquals("http://127.0.0.1:8080/cgi-bin/websetup.cgi",
				shadowOf((WebView) setup.findViewById(R.id.WEB_VEIW)).getLastLoadedUrl());
	}

	@Test
	public void micButtonStartsAndStopsRecording() {
		open("1234", false);
		// No connection is awaited: the mic button toggles Recorder's static flag and its own
		// label on its own.
		Button mic = (Button) live.findViewById(R.id.BTN_MIC);
		mic.performClick();
		assertTrue(Recorder.mIsRecording);
		assertEquals("stop", mic.getText().toString());
		mic.performClick();
		assertFalse(Recorder.mIsRecording);
		assertEquals("mic", mic.getText().toString());
	}

	@Test
	public void leavingEndsTheSession() {
		open("1234", false);
		waitForConnection();
		// Pausing alone finishes LiveView, and the Dvr then sees its session end.
		controller.pause();
		assertTrue(live.isFinishing());
		App.waitFor(() -> dvr.sessions.get() == 0);
	}
}
