/*
 * Stand-in for the pw ad SDK's ad web view (obfuscated b.l.b.c.f.h.c): a WebView that keeps where it was
 * last touched.
 */
package b.l.b.c.f.h;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.webkit.WebView;

public class c extends WebView {
    private final Point clickLocation = new Point();

    public c(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickLocation.set((int) event.getX(), (int) event.getY());
        }
        return super.onTouchEvent(event);
    }

    public Point getClickLocation() {
        return clickLocation;
    }
}
