package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the DVR (a device): the peer of the native SDK stand-in
 * (stubs/native/rtsp_android.c). Listens on 127.0.0.1; one text line a request, one line an
 * answer, a frame as "w h" and w*h*2 bytes of RGB565 (little-endian). Each channel is a plain
 * test picture: a colour per channel with a white bar that moves with the clock.
 * Run alone: java stubs/java/standin/Dvr.java 5445 admin 1234
 */
public class Dvr {
	public static final int WIDTH = 352;
	public static final int HEIGHT = 240;
	public static final String MODEL = "DVR-16 stand-in";
	public static final int DEVICE_TYPE = 300;
	public static final int WEB_PORT = 8080;
	public static final String MAC = "0012AB34CD56";

	private static final int[] COLOURS = { 0xE53935, 0x43A047, 0x1E88E5, 0xFDD835, 0x8E24AA, 0x00ACC1,
			0xFB8C00, 0x6D4C41, 0x546E7A, 0xD81B60, 0x7CB342, 0x3949AB, 0xC0CA33, 0x5E35B1, 0x00897B, 0xF4511E };

	private final String siteId;
	private final String password;
	private final ServerSocket server;

	/** Every request after login that changes or asks the DVR (PTZ, STREAM, PB), in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** Sessions logged in and still open. */
	public final AtomicInteger sessions = new AtomicInteger();
	/** Width of the pictures it sends; a stream may change it. */
	public volatile int width = WIDTH;
	/** Phones registered for push. */
	public final Set<String> pushPhones = ConcurrentHashMap.newKeySet();

	private double playbackSeconds;
	private long playbackUpdated;
	private int rate = 1;

	public static void main(String[] args) throws IOException, InterruptedException {
		Dvr dvr = new Dvr(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("DVR listening on 127.0.0.1:" + dvr.port());
		Thread.currentThread().join(); // serves until the process is stopped
	}

	/** Port 0 takes a free one. */
	public Dvr(int port, String siteId, String password) throws IOException {
		this.siteId = siteId;
		this.password = password;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		start(this::acceptLoop);
	}

	public int port() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	private static void start(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				start(() -> serve(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	private static long clock() {
		return System.currentTimeMillis() / 1000;
	}

	/** Playback position in seconds; it moves at the rate the playback keys set. */
	private synchronized long playback() {
		long now = System.currentTimeMillis();
		playbackSeconds += rate * (now - playbackUpdated) / 1000.0;
		playbackUpdated = now;
		return (long) playbackSeconds;
	}

	private synchronized void playbackKey(int key) {
		playback();
		switch (key) {
		case 0x01: rate = 1; break;
		case 0x00: case 0x10: rate = 0; break;
		case 0x02: rate = -1; break;
		case 0x03: rate = 2; break;
		case 0x0A: rate = -8; break;
		case 0x0C: rate = 8; break;
		case 0x11: rate = -32; break;
		case 0x0F: rate = 32; break;
		}
	}

	private synchronized void startPlayback() {
		playbackSeconds = clock() - 3600;
		playbackUpdated = System.currentTimeMillis();
		rate = 1;
	}

	private void serve(Socket s) {
		Boolean live = null; // null until logged in
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				String[] w = line.split(" ");
				String answer;
				if (w[0].equals("LOGIN") && w.length == 4) {
					if (!w[2].equals(siteId)) {
						answer = "ERR 100";
					} else if (!w[3].equals(password)) {
						answer = "ERR 101";
					} else {
						if (live == null)
							sessions.incrementAndGet();
						live = w[1].equals("1");
						if (!live)
							startPlayback();
						answer = "OK " + DEVICE_TYPE + " " + WEB_PORT + " " + MODEL;
					}
				} else if (w[0].equals("PUSH") && w.length == 6) {
					answer = String.valueOf(push(w[1].equals("1"), w[2], w[3], w[4]));
				} else if (w[0].equals("MAC")) {
					answer = MAC;
				} else if (live == null) {
					answer = "ERR 3";
				} else if (w[0].equals("TIME")) {
					answer = String.valueOf(live ? clock() : playback());
				} else if (w[0].equals("FRAME")) {
					int ch = Integer.parseInt(w[1]);
					int frameWidth = width;
					out.write((frameWidth + " " + HEIGHT + "\n").getBytes(StandardCharsets.US_ASCII));
					out.write(picture(ch, live ? clock() : playback(), frameWidth));
					continue;
				} else {
					log.add(line);
					if (w[0].equals("PB"))
						playbackKey(Integer.parseInt(w[1]));
					answer = "OK";
				}
				out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | RuntimeException e) {
			// the client went away or sent a line this DVR does not know: the connection ends
		} finally {
			if (live != null)
				sessions.decrementAndGet();
		}
	}

	private int push(boolean on, String id, String pw, String phone) {
		if (!id.equals(siteId))
			return -101;
		if (!pw.equals(password))
			return -102;
		if (on) {
			pushPhones.add(phone);
			return 0;
		}
		return pushPhones.remove(phone) ? 0 : -104;
	}

	private static byte[] picture(int ch, long seconds, int width) {
		int rgb = COLOURS[Math.floorMod(ch, COLOURS.length)];
		int bar = (int) Math.floorMod(seconds * 8, (long) width);
		byte[] frame = new byte[width * HEIGHT * 2];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < width; x++) {
				int c = x >= bar && x < bar + 16 ? 0xFFFFFF : rgb;
				int p = ((c >> 19) & 0x1F) << 11 | ((c >> 10) & 0x3F) << 5 | (c >> 3) & 0x1F;
				int i = (y * width + x) * 2;
				frame[i] = (byte) p;
				frame[i + 1] = (byte) (p >> 8);
			}
		}
		return frame;
	}
}
