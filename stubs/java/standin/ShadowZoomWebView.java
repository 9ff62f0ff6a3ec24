package standin;

import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomControls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Part of the screen stand-in (a renderer): Robolectric's WebView has no zoom controls; this one
 * hands out a zoom-controls view, as a web view that supports zoom does.
 */
@Implements(WebView.class)
public class ShadowZoomWebView extends ShadowWebView {
	@RealObject
	private WebView webView;

	private View zoomControls;

	@Implementation
	protected View getZoomControls() {
		if (zoomControls == null)
			zoomControls = new ZoomControls(webView.getContext());
		return zoomControls;
	}
}
