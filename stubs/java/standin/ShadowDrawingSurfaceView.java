package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the screen's surface (a renderer): the holder hands out a Canvas over a bitmap of
 * the view's size; the surface is created when the view is attached and destroyed when it is
 * detached.
 */
@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;

	private final Holder holder = new Holder();

	public class Holder extends FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas() {
			// Android draws into the surface's own buffer and gives null before the surface
			// exists; here a lock is never null and draws into a new bitmap each time.
			return new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
					Bitmap.Config.ARGB_8888));
		}
	}

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceDestroyed(holder);
	}
}
