/*
 * Keeps the message list's bottom padding equal to the input box height whenever the observed
 * view's layout changes, so the last messages are not hidden behind the box. The work is posted to
 * the list so that it runs after the current layout pass and reads the box's settled height.
 */
package app.messaging;

import android.view.View;

import androidx.annotation.NonNull;

import zendesk.classic.messaging.ui.InputBox;

public final class InputBoxPaddingListener implements View.OnLayoutChangeListener
{
    public final InputBox inputBox;
    public final MessagingScrollController scrollController;

    public InputBoxPaddingListener(@NonNull MessagingScrollController scrollController,
                                   @NonNull InputBox inputBox) {
        this.scrollController = scrollController;
        this.inputBox = inputBox;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)

    {
        scrollController.recyclerView.post(new Runnable() {
            @Override
            public void run()
            {
                int paddingLeft = scrollController.recyclerView.getPaddingLeft();
                int paddingRight = scrollController.recyclerView.getPaddingRight();
                int paddingTop = scrollController.recyclerView.getPaddingTop();
                int inputHeight = inputBox.getHeight();
                int paddingBottom = scrollController.recyclerView.getPaddingBottom();
                // This step only runs when the height differs, which avoids setting the padding
                // again on every layout. After resizing, the list scrolls by how far the top edge
                // moved. For example, oldTop 900 and top 850 scrolls the list 50 px further toward
                // its end.
                if (inputHeight != paddingBottom) {
                    scrollController.recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, inputHeight);
                    scrollController.recyclerView.scrollBy(0, oldTop - top);
                }
            }
        });
    }
}
