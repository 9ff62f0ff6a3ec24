/*
 * Checks that NetworkStatusCheck's mobile flag follows what ConnectivityManager reports for
 * TYPE_MOBILE, swapping that network's info through Robolectric's shadow between calls. One check
 * object is reused through connected, disconnected and absent info, in that order, so each
 * checkNetwork() must read the service afresh rather than keep an earlier answer.
 */
package com.galtelix.impaq.one.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusCheckTest {

	@Test
	public void reportsMobileDataAsTheConnectivityServiceStatesIt() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkStatusCheck check = new NetworkStatusCheck(context);

		// Subtype 0 and available true stay the same in both entries; only the state changes, so
		// the flag must follow CONNECTED rather than availability.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		check.checkNetwork();
		assertTrue(check.get3GConnected());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		check.checkNetwork();
		assertFalse(check.get3GConnected());

		// a Wi-Fi-only device has no mobile network at all
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Null info for the mobile type must read as not connected rather than throw.
		check.checkNetwork();
		assertFalse(check.get3GConnected());
	}
}
