/*
 * Helpers for the tests: start builds the main menu and blocks until its loading dialog closes,
 * press clicks an alert button and drains the main looper, and waitFor alternates looper runs with
 * short real sleeps until a condition holds.
 */
package com.galtelix.impaq.one;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: starts the app as the launcher does and waits for what runs on other threads. */
public final class App {
	private App() {
	}

	/** The main menu, once its native library has loaded (the progress dialog is dismissed). */
	public static MenuList start() {
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		// Taken right after setup, so this is the dialog the menu opened while loading.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return menu;
	}

	/** Presses a button of the latest alert dialog and runs what it posted. */
	public static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	public static void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// The looper is idled before the first check, so waitFor(() -> true) still runs
			// pending main-thread work once; the real sleep lets other threads move on between
			// rounds, and the deadline is wall-clock time.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
