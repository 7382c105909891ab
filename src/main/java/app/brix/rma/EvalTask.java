/*
 * Runs a JavaScript string in the activity's WebView; the evaluation is posted to the UI thread,
 * so callers on any thread can use it, and its result is discarded.
 */
package app.brix.rma;

import com.brix.player.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EvalTask implements Function1 {
    public final MainActivity activity;
    public final int kind;

    public EvalTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object script) {
        activity.runOnUiThread(() -> activity.webView.evaluateJavascript((String) script, null));
        return Unit.INSTANCE;
    }
}
