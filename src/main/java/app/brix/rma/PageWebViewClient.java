/*
 * Drives one capture WebView: it draws the page into a bitmap some time after loading finishes,
 * ends the capture with null on a main-frame error, and refuses requests to other hosts. Every
 * result goes through the shared CaptureCleanup.
 */
package app.brix.rma;

import android.graphics.*;
import android.net.Uri;
import android.webkit.*;
import java.util.Objects;
import kotlin.jvm.internal.Ref;

public final class PageWebViewClient extends WebViewClient {
    public final Ref.BooleanRef done;
    public final CaptureRequest req;
    public final WebView view;
    public final CaptureCleanup finish;

    public PageWebViewClient(Ref.BooleanRef done, CaptureRequest req, WebView view, CaptureCleanup finish) {
        this.done = done;
        this.req = req;
        this.view = view;
        this.finish = finish;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The draw waits req.delayMs and is skipped if the capture already ended, for instance by
        // timeout.
        PageCapture.mainHandler.postDelayed(() -> {
            if (done.element) return;
            Bitmap bitmap = Bitmap.createBitmap(req.width, req.height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            finish.invoke(bitmap);
        }, req.delayMs);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // Errors on subresources are ignored.
        if (request.isForMainFrame()) finish.invoke(null);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // Returning null lets the WebView load same-host requests normally; other hosts get
        // refusedResponse.
        return Objects.equals(Uri.parse(req.url).getHost(), request.getUrl().getHost()) ? null : PageCapture.refusedResponse();
    }
}
