/*
 * Stand-in for im.delight.android.webview.AdvancedWebView, which no registry here serves: a plain
 * WebView with the lifecycle calls the app makes (onResume and onPause come from WebView).
 */
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only destroy() here; the library first detaches the view from its parent.
     */
    public void onDestroy() {
        destroy();
    }
}
