/*
 * Ends one page capture: clears the capturing flag, hands the result to the request's callback,
 * then asks PageCapture for the next queued request.
 */
package app.brix.rma;

public final class ActionCallback {
    public final int kind;
    public final CaptureRequest req;

    public ActionCallback(int kind, CaptureRequest req) {
        this.kind = kind;
        this.req = req;
    }

    public void deliver(Object result) {
        PageCapture.capturing = false;
        req.onResult.invoke(result);
        PageCapture.processNext();
    }
}
