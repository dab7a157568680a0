/*
 * A click posts an immediate jump to the last message rather than a smooth scroll. The jump is
 * deferred through the list's message queue so that it runs after any pending layout.
 */
package app.messaging;

import android.view.View;

import androidx.annotation.NonNull;

public final class ScrollToBottomClickListener implements View.OnClickListener
{
    public final MessagingScrollController scrollController;

    public ScrollToBottomClickListener(@NonNull MessagingScrollController scrollController) {
        this.scrollController = scrollController;
    }

    @Override
    public void onClick(View view)
    {
        scrollController.recyclerView.post(new ScrollRunnable(1,
                0, scrollController));
    }
}
