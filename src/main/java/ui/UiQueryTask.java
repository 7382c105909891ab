/*
 * Reads whether the WebView can go back and offers the answer to the queue, so a thread waiting on
 * the queue receives it; offer drops it if the queue is full.
 */
package ui;

import com.brix.player.MainActivity;
import java.util.concurrent.BlockingQueue;

public final class UiQueryTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final BlockingQueue queue;

    public UiQueryTask(int kind, MainActivity activity, BlockingQueue queue) {
        this.kind = kind;
        this.activity = activity;
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.offer(activity.webView.canGoBack());
    }
}
