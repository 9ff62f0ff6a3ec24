package standin;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Part of the pictures stand-in (a renderer): Robolectric's legacy bitmap copies only 4-byte
 * pixels from a buffer; this one also takes RGB_565, as the DVR's frames come.
 */
@Implements(Bitmap.class)
public class ShadowRgb565Bitmap extends ShadowLegacyBitmap {

	@Implementation
	@Override
	protected void copyPixelsFromBuffer(Buffer src) {
		if (realBitmap.getConfig() != Bitmap.Config.RGB_565 || !(src instanceof ByteBuffer)) {
			super.copyPixelsFromBuffer(src);
			return;
		}
		// This sets the caller's buffer to native byte order, which Android leaves alone, and a
		// short buffer fails in getShort() rather than in Android's size check.
		ByteBuffer bytes = ((ByteBuffer) src).order(ByteOrder.nativeOrder());
		int w = realBitmap.getWidth();
		int h = realBitmap.getHeight();
		int[] colors = new int[w * h];
		for (int i = 0; i < colors.length; i++) {
			int p = bytes.getShort() & 0xFFFF;
			int r = (p >> 11) & 0x1F, g = (p >> 5) & 0x3F, b = p & 0x1F;
			colors[i] = 0xFF000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
		}
		setPixels(colors, 0, w, 0, 0, w, h);
	}
}
