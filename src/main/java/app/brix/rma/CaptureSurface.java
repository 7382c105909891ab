/*
 * A SurfaceView used as the video plane: place sizes and positions it from the rect its task
 * supplies, and its surface lifecycle is reported to the page as __brixVideoPlane(true) or (false)
 * through the JavaScript evaluator.
 */
package app.brix.rma;

import android.graphics.Rect;
import android.view.*;
import android.widget.FrameLayout;
import com.brix.player.MainActivity;

public final class CaptureSurface extends SurfaceView implements SurfaceHolder.Callback {
    public final EvalTask events;
    public final MainActivityTask rect;

    public CaptureSurface(MainActivity activity, EvalTask events, MainActivityTask rect) {
        super(activity);
        this.events = events;
        this.rect = rect;
        getHolder().addCallback(this);
    }

    public void place() {
        // Width and height come from the rect's extent, so a rect of 5,0,55,60 gives a 50 by 60
        // plane with margins 5 and 0.
        Rect r = (Rect) rect.invoke();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(r.width(), r.height());
        lp.leftMargin = r.left;
        lp.topMargin = r.top;
        setLayoutParams(lp);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes the call a no-op on pages that define no __brixVideoPlane.
        events.invoke("window.__brixVideoPlane && window.__brixVideoPlane(true)");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        events.invoke("window.__brixVideoPlane && window.__brixVideoPlane(false)");
    }
}
