package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import com.galtelix.impaq.one.IUMS_android_Activity;
import com.galtelix.impaq.one.MenuList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: does the host's part on Robolectric, the phone here. Launches the app's
 * launcher, follows the intent it starts to the main menu and prints the menu's entries.
 * Run: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		Activity launcher = Robolectric.buildActivity(IUMS_android_Activity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		MenuList menu = Robolectric.buildActivity(MenuList.class, next).setup().get();
		ListAdapter entries = menu.getListAdapter();
		for (int i = 0; i < entries.getCount(); i++)
			System.out.println(entries.getItem(i));
	}
}
