/*
 * Robolectric tests of push messaging: registration through the second launcher entry and
 * PushService, the per-device switch that registers the phone at a Dvr, alarms turned into
 * notifications, the message parser, starting on boot, and the event and message screens. Each
 * test opens DBHandler before and closes it after, and PushXMLManager keeps the phone ID that
 * later steps read.
 */
package com.galtelix.impaq.one.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galtelix.impaq.one.App;
import com.galtelix.impaq.one.DBHandler;
import com.galtelix.impaq.one.IUMS_android_Activity;
import com.galtelix.impaq.one.R;
import com.galtelix.impaq.one.accountsetting.AccountSetting;
import com.galtelix.impaq.one.backgroundservice.pushService;
import com.galtelix.impaq.one.liveviewer.DeviceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Dvr;
import standin.PushService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private DBHandler db;

	@Before
	public void open() {
		db = DBHandler.open(app);
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Lists the activities of this package that the home screen shows; the first test expects
	 * exactly two.
	 */
	private List<ResolveInfo> launcherEntries() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		return app.getPackageManager().queryIntentActivities(main, 0);
	}

	/** Opens push registration from its home screen entry, as a user would, and registers. */
	private AccountSetting register(boolean withSender) throws Exception {
		// The entry is found by its label and its class loaded by name, so the test follows the
		// manifest rather than a fixed class.
		ActivityInfo entry = launcherEntries().stream()
				.filter(r -> r.loadLabel(app.getPackageManager()).toString().equals("IMPAQ One Push"))
				.findFirst().get().activityInfo;
		AccountSetting setting = (AccountSetting) Robolectric
				.buildActivity(Class.forName(entry.name).asSubclass(Activity.class)).setup().get();
		setting.findViewById(R.id.REG_BUTTON).performClick();
		// Registering starts a service; its intent is taken from the app and, after any change,
		// handed to PushService.answer.
		Intent request = shadowOf(app).getNextStartedService();
		// Without the sender extra, registrationErrorKeepsTheButton expects the reply to be
		// ERR_-1.
		if (!withSender)
			request.removeExtra("sender");
		PushService.answer(app, request);
		// The progress dialog stays the latest alert until the result dialog replaces it.
		App.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return setting;
	}

	private String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void registrationStoresTheIdAndDisablesTheButton() throws Exception {
		List<String> names = new ArrayList<>();
		for (ResolveInfo r : launcherEntries())
			names.add(r.activityInfo.name);
		Collections.sort(names);
		assertEquals(Arrays.asList(IUMS_android_Activity.class.getName(), AccountSetting.class.getName()), names);

		AccountSetting setting = register(true);
		assertEquals("Registration complete.", latestMessage());
		App.press(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(setting.findViewById(R.id.REG_BUTTON).isEnabled());
		assertTrue(new PushXMLManager(app).getPhoneID().startsWith("REG-"));

		// With a phone ID stored, a device row shows its push toggle; DeviceTest finds it hidden
		// when there is no ID.
		db.deviceInsert("front", "127.0.0.1", 5445, "admin", "1234", 16);
		ListView lv = (ListView) Robolectric.buildActivity(DeviceActivity.class).setup().get().findViewById(R.id.list);
		assertEquals(View.VISIBLE, toggle(lv, 0).getVisibility());
	}

	@Test
	public void registrationErrorKeepsTheButton() throws Exception {
		AccountSetting setting = register(false);
		assertEquals("[ERR_-1] Registration failed.", latestMessage());
		App.press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(setting.findViewById(R.id.REG_BUTTON).isEnabled());
		assertEquals(PushXMLManager.GET_ID_ERR, new PushXMLManager(app).getPhoneID());
	}

	@Test
	public void leavingDuringRegistrationShowsNoLaterDialog() throws Exception {
		ActivityController<AccountSetting> controller = Robolectric.buildActivity(AccountSetting.class).setup();
		controller.get().findViewById(R.id.REG_BUTTON).performClick();
		Intent request = shadowOf(app).getNextStartedService();
		// The screen is destroyed before the reply is handed over.
		controller.pause().stop().destroy();
		PushService.answer(app, request);
		// Once regStatus reads 1, the sleep and the last waitFor give whatever watches it time to
		// post and run; the progress dialog still being the latest alert shows that no result
		// dialog appeared for the destroyed screen.
		App.waitFor(() -> C2DMReceiver.regStatus == 1);
		Thread.sleep(1000); // the poller's next look
		App.waitFor(() -> true);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	private int pushFlag(String device) {
		// selectPushFlag returns a cursor before its first row, hence moveToFirst; column 0 holds
		// the flag, read as 1 for on and 0 for off.
		Cursor c = db.selectPushFlag(device);
		c.moveToFirst();
		int push = c.getInt(0);
		c.close();
		return push;
	}

	private ToggleButton toggle(ListView lv, int position) {
		// A fresh row is built from the adapter on each call, so a later call shows the state the
		// adapter holds at that time.
		View row = lv.getAdapter().getView(position, null, lv);
		return (ToggleButton) row.findViewById(R.id.PUSH_TOGGLE);
	}

	private void pressAndWait(ToggleButton toggle) {
		toggle.performClick();
		// The click opens a progress dialog, and the switch is done once it closes.
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		App.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void pushSwitchRegistersThisPhoneAtTheDvr() throws Exception {
		App.start();
		new PushXMLManager(app).setPhoneID("REG-phone");
		// Both devices point at the same Dvr; only the first has the right password.
		Dvr dvr = new Dvr(0, "admin", "1234");
		db.deviceInsert("front", "127.0.0.1", dvr.port(), "admin", "1234", 16);
		db.deviceInsert("back", "127.0.0.1", dvr.port(), "admin", "wrong", 16);
		ListView lv = (ListView) Robolectric.buildActivity(DeviceActivity.class).setup().get().findViewById(R.id.list);

		ToggleButton on = toggle(lv, 0);
		assertEquals(View.VISIBLE, on.getVisibility());
		pressAndWait(on);
		assertTrue(on.isChecked());
		assertEquals(1, pushFlag("front"));
		assertTrue(dvr.pushPhones.contains("REG-phone"));
		// After switching on, the device is found by Dvr.MAC, so the switch also stored the Dvr's
		// MAC for it.
		Cursor c = db.selectDevice(Dvr.MAC);
		assertEquals("front", c.getString(0));
		c.close();

		ToggleButton wrong = toggle(lv, 1);
		pressAndWait(wrong);
		// A wrong password leaves the switch off, shows the DVR's error and stores no flag.
		assertFalse(wrong.isChecked());
		assertEquals("[Error:-102] : Wrong password.", latestMessage());
		assertEquals(0, pushFlag("back"));

		// A new row for the first device comes up checked; pressing it takes the phone off the Dvr
		// and clears the flag.
		ToggleButton off = toggle(lv, 0);
		assertTrue(off.isChecked());
		pressAndWait(off);
		assertEquals(0, pushFlag("front"));
		assertTrue(dvr.pushPhones.isEmpty());
		dvr.close();
	}

	private String notificationText() {
		// Returns the text of the first posted notification, or null when none was posted.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		if (shadowOf(nm).getAllNotifications().isEmpty())
			return null;
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void alarmForAStoredMacPostsANotification() {
		String alarm = "P:1$D:0012AB34CD56$T:20261215101500$M:1$A:2*";
		db.deviceInsert("front", "10.0.0.5", 5445, "admin", "1234", 16);
		db.updateMac("front", "0012AB34CD56");
		// Three deliveries: with no phone ID nothing is posted, with an unknown MAC nothing is
		// posted, and only a stored ID and a stored MAC together produce a notification naming the
		// device.
		PushService.deliver(app, alarm);
		// waitFor(() -> true) gives the delivery one main-looper pass before the check.
		App.waitFor(() -> true);
		assertNull("before registration", notificationText());

		new PushXMLManager(app).setPhoneID("REG-phone");
		PushService.deliver(app, alarm.replace("0012AB34CD56", "00000000FFFF"));
		App.waitFor(() -> true);
		assertNull("unknown MAC", notificationText());

		PushService.deliver(app, alarm);
		App.waitFor(() -> notificationText() != null);
		assertEquals("[front] Motion,Alarm is detected", notificationText());
	}

	@Test
	public void parserRules() {
		assertEquals(-1, new PushMessageParser("", null).eventParse());
		assertEquals(-1, new PushMessageParser(null, null).eventParse());
		assertEquals(-2, new PushMessageParser("P:1$D:0012AB34CD56", null).eventParse());

		// The test expects the last of the repeated D values, an empty field between two dollar
		// signs passed over, both M entries counted, S:9 after the asterisk not reported as a
		// sensor event, and an event time of 0 for this input.
		PushMessageParser p = new PushMessageParser("P:1$D:AAAA$D:BBBB$$M:1$M:3$V:2*S:9", null);
		assertEquals(0, p.eventParse());
		assertEquals("BBBB", p.macAddr);
		assertEquals(2, p.getMotion().size());
		assertTrue(p.isEvent(p.EVENT_TYPE_VIDEO_LOSS));
		assertFalse(p.isEvent(p.EVENT_TYPE_SENSOR));
		assertEquals(0, p.getEventTimeConverter());
	}

	@Test
	public void bootStartsThePushServiceOnlyWhenSwitchedOn() {
		// Without the pushAlram preference, boot completion starts no service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		App.waitFor(() -> true);
		assertNull(shadowOf(app).getNextStartedService());

		// commit writes the preference synchronously, so the second boot broadcast already sees
		// pushAlram set to 1.
		app.getSharedPreferences("pre", 0).edit().putInt("pushAlram", 1).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		App.waitFor(() -> true);
		assertEquals(pushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void eventListAndMessageScreensOpen() {
		PushEventListActivity list = Robolectric.buildActivity(PushEventListActivity.class).setup().get();
		assertEquals(0, ((ListView) list.findViewById(R.id.EVENT_LIST)).getCount());
		Intent i = new Intent().putExtra("PUSH", "P:1$D:0012AB34CD56*");
		ShowMessageActivity show = Robolectric.buildActivity(ShowMessageActivity.class, i).setup().get();
		// The TextView is ShowMessageActivity's only view, so it is the first child of the content
		// frame.
		TextView text = (TextView) ((android.view.ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("P:1$D:0012AB34CD56*", text.getText().toString());
	}
}
