/*
 * Ends a capture with a null result; if the capture already finished, CaptureCleanup ignores the
 * call.
 */
package app.brix.rma;

public final class TaskRunner implements Runnable {
    public final int kind;
    public final CaptureCleanup finish;

    public TaskRunner(int kind, CaptureCleanup finish) {
        this.kind = kind;
        this.finish = finish;
    }

    @Override
    public void run() {
        finish.invoke(null);
    }
}
