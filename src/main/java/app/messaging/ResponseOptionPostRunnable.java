/*
 * Deferred delivery of a tapped option. The adapter's listener is read when run executes, not when
 * the runnable is posted, and is then passed the option.
 */
package app.messaging;

public final class ResponseOptionPostRunnable implements Runnable {
    public final ResponseOptionClickListener clickListener;

    public ResponseOptionPostRunnable(ResponseOptionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.adapter.listener.onResponseOptionClicked(clickListener.option);
    }
}
