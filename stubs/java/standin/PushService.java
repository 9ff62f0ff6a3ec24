package standin;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the C2DM push service (a sign-in service): answers the REGISTER intent that the app
 * started with a REGISTRATION broadcast, and delivers push messages as RECEIVE broadcasts. No
 * network is involved.
 */
public final class PushService {
	public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";

	private PushService() {
	}

	/**
	 * Answers a REGISTER request with a fresh registration_id, or with an error when it names no
	 * sender. Returns the id given, or null.
	 */
	public static String answer(Context context, Intent request) {
		if (request == null || !REGISTER.equals(request.getAction()))
			throw new IllegalStateException("no REGISTER request: " + request);
		Intent answer = toApp(context, "com.google.android.c2dm.intent.REGISTRATION");
		String id = null;
		// Real C2DM registers over the network with the device's Google account and can fail with
		// errors such as SERVICE_NOT_AVAILABLE; here only a missing sender fails.
		if (request.getStringExtra("sender") == null) {
			answer.putExtra("error", "MISSING_SENDER");
		} else {
			id = "REG-" + UUID.randomUUID();
			answer.putExtra("registration_id", id);
		}
		context.sendBroadcast(answer);
		return id;
	}

	/** Delivers a push message, e.g. "P:1$D:0012AB34CD56$T:20261215101500$M:1$A:2*". */
	public static void deliver(Context context, String msg) {
		context.sendBroadcast(toApp(context, "com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg));
	}

	private static Intent toApp(Context context, String action) {
		return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
	}
}
