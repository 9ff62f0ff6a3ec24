/*
 * Robolectric tests of the device screens over a DBHandler opened before and closed after each
 * test: the empty notice, list rows, adding, editing, deleting by long press or on the delete
 * screen, ChannelSelect's checks and hand-off, and the table after reset, creation and upgrade
 * from version 2. Rows are read through the adapter's getView, so no layout pass is needed.
 */
package com.galtelix.impaq.one.liveviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtelix.impaq.one.App;
import com.galtelix.impaq.one.DBHandler;
import com.galtelix.impaq.one.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private DBHandler db;

	@Before
	public void open() {
		db = DBHandler.open(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		db.close();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private void assertStored(String name, String addr, int port) {
		// Columns 0 and 1 are read without moveToFirst, so getDeviceInfo must return a cursor
		// already on its row; column 0 is the address and column 1 the port.
		Cursor c = db.getDeviceInfo(name);
		assertEquals(addr, c.getString(0));
		assertEquals(port, c.getInt(1));
		c.close();
	}

	private static ListView deviceList(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void noDeviceShowsNoticeWhoseOkOpensAdd() {
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		// With no stored device, opening the list raises this notice.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No device is registered. Please add a device.", shadowOf(notice).getMessage().toString());
		App.press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(DeviceAdd_Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listShowsOneRowPerDeviceWithNameAndAddress() {
		db.deviceInsert("front", "10.0.0.5", 5445, "admin", "1234", 16);
		db.deviceInsert("back", "10.0.0.6", 5445, "admin", "1234", 16);
		ListView lv = deviceList(Robolectric.buildActivity(DeviceActivity.class).setup().get());
		assertEquals(2, lv.getAdapter().getCount());
		View second = row(lv, 1);
		assertEquals("back", ((TextView) second.findViewById(R.id.textrow)).getText().toString());
		assertEquals("10.0.0.6", ((TextView) second.findViewById(R.id.ipview)).getText().toString());
		// No phone ID is stored here, so the push toggle is hidden; PushTest shows it once
		// registration succeeds.
		assertEquals(View.GONE, second.findViewById(R.id.PUSH_TOGGLE).getVisibility());
	}

	private DeviceAdd_Activity add(String name, String addr, String port) {
		// The site id keeps its default, admin, which addStoresAGoodDeviceAndCloses checks.
		DeviceAdd_Activity add = Robolectric.buildActivity(DeviceAdd_Activity.class).setup().get();
		type(add, R.id.et_dev_name, name);
		type(add, R.id.et_ip_addr, addr);
		type(add, R.id.et_port, port);
		type(add, R.id.et_site_passwd, "1234");
		add.findViewById(R.id.btn_add).performClick();
		return add;
	}

	@Test
	public void addStoresAGoodDeviceAndCloses() {
		DeviceAdd_Activity add = Robolectric.buildActivity(DeviceAdd_Activity.class).setup().get();
		assertEquals("5445", text(add, R.id.et_port));
		assertEquals("admin", text(add, R.id.et_site_id));

		add = add("front", "10.0.0.5", "5445");
		assertEquals("The device was added.", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		assertStored("front", "10.0.0.5", 5445);
	}

	@Test
	public void addChecksEachFieldInTheCodesOrder() {
		db.deviceInsert("front", "10.0.0.5", 5445, "admin", "1234", 16);
		// Each case changes one thing from a valid entry, so its message shows which check fires
		// first. The second has both an empty name and a bad port and expects the port message, so
		// the port is parsed before the name is checked. The fifth uses a stored address as its
		// name and is refused only for its zero port. The last reuses a stored name with a new
		// address.
		String[][] cases = {
				{ "", "10.0.0.9", "5445", "Enter the device name." },
				{ "", "10.0.0.9", "port", "The port must be a number." },
				{ "side", "", "5445", "Enter the address." },
				{ "side", "10.0.0.5", "5445", "A device with this address exists already." },
				{ "10.0.0.5", "10.0.0.9", "0", "Enter a port above 0." },
				{ "front", "10.0.0.9", "5445", "A device with this name exists already." } };
		for (String[] c : cases) {
			assertFalse(add(c[0], c[1], c[2]).isFinishing());
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the six attempts was stored; only the seeded device remains.
		Cursor all = db.selectAllDeviceName();
		assertEquals(1, all.getCount());
		all.close();
	}

	@Test
	public void editShowsStoredValuesAndStoresTheChange() {
		db.deviceInsert("front", "10.0.0.5", 5445, "admin", "1234", 16);
		// The edit screen finds its device through the device_name extra.
		Intent i = new Intent().putExtra("device_name", "front");
		DeviceModify_Activity edit = Robolectric.buildActivity(DeviceModify_Activity.class, i).setup().get();
		assertEquals("front", text(edit, R.id.et_dev_name));
		assertEquals("10.0.0.5", text(edit, R.id.et_ip_addr));
		assertEquals("5445", text(edit, R.id.et_port));

		// An emptied address is refused with the same message as on the add screen, and the screen
		// stays open.
		type(edit, R.id.et_ip_addr, "");
		edit.findViewById(R.id.btn_modify).performClick();
		assertEquals("Enter the address.", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		type(edit, R.id.et_ip_addr, "10.0.0.7");
		type(edit, R.id.et_port, "6000");
		edit.findViewById(R.id.btn_modify).performClick();
		assertEquals("The device was changed.", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		assertStored("front", "10.0.0.7", 6000);
	}

	@Test
	public void longPressDeleteRemovesTheRow() {
		db.deviceInsert("front", "10.0.0.5", 5445, "admin", "1234", 16);
		db.deviceInsert("back", "10.0.0.6", 5445, "admin", "1234", 16);
		ListView lv = deviceList(Robolectric.buildActivity(DeviceActivity.class).setup().get());
		// The long-press listener is called directly for the first row; the negative button of the
		// dialog it opens deletes that device.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		App.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("back", ((TextView) row(lv, 0).findViewById(R.id.textrow)).getText().toString());

		// Deleting the last device brings back the empty notice and leaves no rows.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		App.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, lv.getCount());
		assertEquals("No device is registered. Please add a device.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void deleteScreenDeletesCheckedDevicesButKeepsOneWithPushOn() {
		db.deviceInsert("front", "10.0.0.5", 5445, "admin", "1234", 16);
		db.deviceInsert("back", "10.0.0.6", 5445, "admin", "1234", 16);
		db.deviceInsert("side", "10.0.0.7", 5445, "admin", "1234", 16);
		// back has push on, which the delete screen refuses to remove.
		db.updatePush("back", 1);
		DeviceDelete delete = Robolectric.buildActivity(DeviceDelete.class).setup().get();
		ListView lv = (ListView) delete.findViewById(R.id.listdelete);
		// front and back are checked and the neutral button confirms: front goes, back stays with
		// a Delete failed dialog, and side was never checked.
		lv.setItemChecked(0, true);
		lv.setItemChecked(1, true);
		delete.findViewById(R.id.btn_delete).performClick();
		App.press(AlertDialog.BUTTON_NEUTRAL);

		assertEquals("Delete failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("back", lv.getAdapter().getItem(0));
		assertEquals("side", lv.getAdapter().getItem(1));
	}

	private ChannelSelect channelSelect(int[] checked, int playType) {
		// ChannelSelect shows these statics in its header, so they are set before the activity is
		// built.
		SelectedDeviceInfor.device = "front";
		SelectedDeviceInfor.ip = "10.0.0.5";
		SelectedDeviceInfor.port = 5445;
		ChannelSelect select = Robolectric.buildActivity(ChannelSelect.class).setup().get();
		// Only the first six boxes are needed; indexes in checked are zero-based, so 0 means ch1.
		int[] ids = { R.id.ch1, R.id.ch2, R.id.ch3, R.id.ch4, R.id.ch5, R.id.ch6 };
		for (int ch : checked)
			((CheckBox) select.findViewById(ids[ch])).setChecked(true);
		((Spinner) select.findViewById(R.id.SP_PLAYTYPE)).setSelection(playType);
		select.findViewById(R.id.btn_slt_ch).performClick();
		return select;
	}

	@Test
	public void channelSelectStartsLiveViewWithTheChosenChannels() {
		// Channels 0 and 2 in live mode give true at those two places of sixteen and no playback
		// flag.
		ChannelSelect select = channelSelect(new int[] { 0, 2 }, 0);
		assertEquals("front", text(select, R.id.tv_device));
		assertEquals(LiveView.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ChannelSelect.plabackMode);
		boolean[] expected = new boolean[16];
		expected[0] = expected[2] = true;
		assertArrayEquals(expected, SelectedDeviceInfor.ch);

		// Playback mode adds a PlayBackDate whose year is the current year.
		select = channelSelect(new int[] { 1 }, 1);
		assertTrue(ChannelSelect.plabackMode);
		PlayBackDate date = shadowOf(select).getNextStartedActivity().getParcelableExtra("PlayBackDate");
		assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), date.getYear());
	}

	@Test
	public void channelSelectRefusesNoneAndMoreThanFour() {
		// Zero boxes and five boxes each show a toast and start nothing.
		ChannelSelect select = channelSelect(new int[0], 0);
		assertEquals("Select at least one channel.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(select).getNextStartedActivity());
		select = channelSelect(new int[] { 0, 1, 2, 3, 4 }, 0);
		assertEquals("Select four channels at most.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(select).getNextStartedActivity());
	}

	private void assertMacAndPushStored() {
		// deviceInsert returns a positive value and updateMac and updatePush return 0 when they
		// work; selectDevice is read without moveToFirst, so it returns a cursor already on its
		// row. The check needs both the MAC and push columns to exist.
		assertTrue(db.deviceInsert("front", "10.0.0.5", 5445, "admin", "1234", 16) > 0);
		assertEquals(0, db.updateMac("front", "0012AB34CD56"));
		assertEquals(0, db.updatePush("front", 1));
		Cursor c = db.selectDevice("0012AB34CD56");
		assertEquals("front", c.getString(0));
		c.close();
	}

	/** Replaces the database with one of this version made by these statements, then opens it. */
	private void reopen(int version, String... statements) {
		// The helper is closed before its file is deleted; the raw file then gets the given
		// statements and version, so DBHandler.open meets exactly that state under the same file
		// name.
		db.close();
		android.content.Context app = RuntimeEnvironment.getApplication();
		app.deleteDatabase("UserAccount.db");
		SQLiteDatabase file = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("UserAccount.db"), null);
		for (String sql : statements)
			file.execSQL(sql);
		file.setVersion(version);
		file.close();
		db = DBHandler.open(app);
	}

	@Test
	public void resetAndCreatedTablesHoldMacAndPush() {
		// After deleteTable the table still accepts a device with MAC and push.
		db.deleteTable();
		assertMacAndPushStored();

		// Version 3 with no statements gives an empty file, so createTable has to build the whole
		// table.
		reopen(3);
		db.createTable();
		assertMacAndPushStored();
	}

	@Test
	public void upgradeFromVersionTwoAddsMacAndPush() {
		// A version-2 table has no MAC or push column, so opening it must run the upgrade that
		// adds them.
		reopen(2, "CREATE TABLE DEVICE(_id INTEGER PRIMARY KEY AUTOINCREMENT,device_name TEXT, name TEXT,"
				+ " addr TEXT, port INTEGER, site_id TEXT, site_pw TEXT, ch INTEGER);");
		assertMacAndPushStored();
	}
}
