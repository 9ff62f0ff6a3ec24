/*
 * Drives the ReView activity under Robolectric against JPEGs written to an impaq folder on
 * external storage, named as date_time_sequence. The tests pin down the gallery's newest-first
 * order, the timestamp shown for a tapped item, deletion through a long press and its dialog, the
 * dialogs for a missing, empty or unparsable folder, and insertionSort's order. Files are written
 * before each activity is built, since the tests expect the gallery to hold them right after
 * setup.
 */
package com.galtelix.impaq.one.review;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.TextView;

import com.galtelix.impaq.one.App;
import com.galtelix.impaq.one.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReViewTest {
	private final File folder = new File(Environment.getExternalStorageDirectory(), "impaq");

	private void screenshot(String name) throws IOException {
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	@Test
	public void showsScreenshotsNewestFirstAndDeletesOnLongPress() throws IOException {
		screenshot("20261214_101500_001.jpg");
		screenshot("20261215_090000_001.jpg");
		screenshot("20261215_101500_001.jpg");
		ReView review = Robolectric.buildActivity(ReView.class).setup().get();
		Gallery gallery = (Gallery) review.findViewById(R.id.gallery1);
		assertEquals(3, gallery.getAdapter().getCount());

		// Position 0 is the newest file, 20261215_101500_001.jpg, shown as 2026-12-15 10:15:00:
		// its date and time digits are reformatted and the _001 part is dropped.
		gallery.getOnItemClickListener().onItemClick(gallery, null, 0, 0);
		assertEquals("2026-12-15 10:15:00", ((TextView) review.findViewById(R.id.tv_file_info)).getText().toString());

		// Position 2 is the oldest file; its dialog gives the bare name, and the neutral button
		// must delete it and shrink the adapter from 3 to 2.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 2, 2);
		assertEquals("20261214_101500_001.jpg", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		App.press(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(new File(folder, "20261214_101500_001.jpg").exists());
		assertEquals(2, gallery.getAdapter().getCount());
	}

	@Test
	public void emptyOrMissingFolderShowsTheAccessError() {
		Robolectric.buildActivity(ReView.class).setup();
		assertEquals("No screenshot was found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The first build ran with no folder at all; this one sees an empty folder, and both must
		// give the same message.
		folder.mkdirs();
		Robolectric.buildActivity(ReView.class).setup();
		assertEquals("No screenshot was found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aFileWithAShortNameShowsTheUnknownFileError() throws IOException {
		screenshot("20261215_101500_001.jpg");
		screenshot("a.jpg");
		Robolectric.buildActivity(ReView.class).setup();
		assertEquals("Unknown files are in 'SD-CARD/impaq' folder.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void sortOrdersSameSecondFilesByTheirMilliseconds() {
		File[] files = { new File("20261215_101500_002.jpg"), new File("20261215_101500_010.jpg"),
				new File("20261215_101459_999.jpg"), new File("20261215_101500_001.jpg") };
		ReView review = Robolectric.buildActivity(ReView.class).get();
		// The clone leaves files in its first order, so the expected array below can index it.
		File[] sorted = review.insertionSort(files.clone());
		// Descending: 101500_010, 101500_002, 101500_001, then 101459_999; equal seconds fall back
		// to the zero-padded milliseconds, so 010 comes before 002.
		assertArrayEquals(new File[] { files[1], files[0], files[3], files[2] }, sorted);
	}
}
