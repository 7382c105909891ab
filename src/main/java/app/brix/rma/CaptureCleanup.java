/*
 * Finishes a page capture once: the first call detaches and destroys the capture WebView, then
 * passes its argument, a Bitmap or null, to the callback. The done flag is shared with
 * PageWebViewClient, whose delayed draw checks it.
 */
package app.brix.rma;

import android.view.ViewGroup;
import android.webkit.WebView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class CaptureCleanup implements Function1 {
    public final Ref.BooleanRef done;
    public final Ref.ObjectRef view;
    public final ActionCallback cb;
    public final ViewGroup root;
    public final int kind;

    public CaptureCleanup(Ref.BooleanRef done, Ref.ObjectRef view, ActionCallback cb, ViewGroup root, int kind) {
        this.done = done;
        this.view = view;
        this.cb = cb;
        this.root = root;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object result) {
        // Later calls, such as a timeout after the bitmap was delivered, return at once so the
        // view is not destroyed or a result delivered twice.
        if (done.element) return Unit.INSTANCE;
        done.element = true;
        WebView webView = (WebView) view.element;
        root.removeView(webView);
        webView.destroy();
        cb.deliver(result);
        return Unit.INSTANCE;
    }
}
