/*
 * Keeps the message list pinned to its bottom. It tracks the last fully visible item across
 * scrolls. When the list's bottom edge moves up, or new items arrive while the list is already at
 * the end, it posts a scroll runnable that moves to the last item. All three listeners are
 * registered in the constructor and share the two position fields. Posting defers each scroll
 * until the current layout or data change has been applied.
 */
package app.messaging;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class MessagingScrollController
{
    public final LinearLayoutManager layoutManager;
    public final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    public final RecyclerView recyclerView;
    /**
     * Both fields hold positions from findLastCompletelyVisibleItemPosition, which is -1 when no
     * item is fully visible. They are updated on each scroll event, the previous one lags by one
     * event, and both start at 0.
     */
    public int lastVisiblePosition = 0, previousLastVisiblePosition = 0;

    public MessagingScrollController(@NonNull final RecyclerView recyclerView,
                                     @NonNull final LinearLayoutManager layoutManager,
                                     @NonNull final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy)
            {
                previousLastVisiblePosition = lastVisiblePosition;
                lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            }
        });
        this.recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)

            {
                // A shrinking bottom edge triggers a jump to the last item only if that item was
                // fully visible before the latest scroll. For example, with 10 items and a
                // previous position of 9, count is 9 and the jump is posted.
                if (bottom < oldBottom) {
                    int count = adapter.getItemCount() - 1;
                    if (count == MessagingScrollController.this.previousLastVisiblePosition) {
                        MessagingScrollController.this.recyclerView.post(new ScrollRunnable(1,
                                0, MessagingScrollController.this));
                    }
                }
            }
        });
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount)
            {
                // New items are followed only when the list cannot scroll further down, that is,
                // when it already shows its end; the follow uses the fast smooth scroll.
                if (!recyclerView.canScrollVertically(1)) {
                    MessagingScrollController.this.recyclerView.post(new ScrollRunnable(3,
                            0, MessagingScrollController.this));
                }
            }
        });
    }
}
