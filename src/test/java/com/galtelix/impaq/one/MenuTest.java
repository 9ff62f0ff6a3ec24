/*
 * Robolectric tests of the start path and the menu screens: the launcher hands over to MenuList,
 * the menu shows a loading dialog until its library is ready and then lists three entries that
 * open their screens, Back asks before exiting, and the about screen shows name and version.
 */
package com.galtelix.impaq.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galtelix.impaq.one.about.About_Activity;
import com.galtelix.impaq.one.liveviewer.DeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void launcherOpensMenuWithThreeEntriesAndLoadsTheNativeSdk() {
		Activity launcher = Robolectric.buildActivity(IUMS_android_Activity.class).setup().get();
		// The launcher only starts the menu and finishes, so the next started activity and
		// isFinishing are checked together.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MenuList.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		// The menu is built from the launcher's own intent, as the system would start it.
		MenuList menu = Robolectric.buildActivity(MenuList.class, next).setup().get();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading the video library…", shadowOf(loading).getMessage().toString());
		App.waitFor(() -> !loading.isShowing());

		assertEquals(3, menu.getListAdapter().getCount());
		assertEquals("Live Viewer", menu.getListAdapter().getItem(0));
		assertEquals("Review", menu.getListAdapter().getItem(1));
		assertEquals("IMPAQ One", menu.getListAdapter().getItem(2));

		// The first and third rows are checked through the next started activity; the second row
		// is not clicked here.
		shadowOf(menu.getListView()).performItemClick(0);
		assertEquals(DeviceActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		shadowOf(menu.getListView()).performItemClick(2);
		assertEquals(About_Activity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeExitingAndCancelStays() {
		MenuList menu = App.start();
		// Back goes through onKeyDown, which is expected to raise a dialog titled Exit instead of
		// finishing.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(exit).getTitle().toString());

		// The negative button closes the dialog and leaves the menu running.
		App.press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(exit.isShowing());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void aboutShowsNameAndVersionWithoutHelp() {
		// Started with no extras; the name, version and hidden help view all come from the screen
		// itself.
		Activity about = Robolectric.buildActivity(About_Activity.class).setup().get();
		assertEquals("IMPAQ One", ((TextView) about.findViewById(R.id.appname)).getText().toString());
		assertEquals("VER 1.0", ((TextView) about.findViewById(R.id.appver)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.help).getVisibility());
	}
}
