/*
 * Runnable posted to scroll the message list to its last item. The branch value picks how target
 * is treated, and the action value picks the scroll style. Branch 0 treats target as the scroll
 * controller. Any other branch treats target as a font callback and passes action to it as the
 * failure reason. With an empty adapter, branch 0 does nothing.
 */
package app.messaging;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

public final class ScrollRunnable implements Runnable
{
    public final int branch;
    public final Object target;
    public final int action;

    public ScrollRunnable(int action, int branch, Object target) {
        this.branch = branch;
        this.target = target;
        this.action = action;
    }

    @Override
    public void run()
    {
        switch (branch) {
            case 0:
                MessagingScrollController controller = (MessagingScrollController) target;
                LinearLayoutManager layoutManager = controller.layoutManager;
                RecyclerView recyclerView = controller.recyclerView;
                int last = controller.adapter.getItemCount() - 1;
                if (last >= 0) {
                    // 1: jump to the last item, 3: fast smooth scroll, 2: default smooth scroll
                    if (action == 1) {
                        // h stays 0 when the last item has no view holder, for example when it is
                        // not laid out. With h 120 and a bottom padding of 80, the offset is -200.
                        int h = 0;
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(last);
                        if (viewHolder != null) {
                            h = viewHolder.itemView.getHeight();
                        }

                        layoutManager.scrollToPositionWithOffset(last, -1 * (h + recyclerView.getPaddingBottom()));
                    } else if (action == 3) {
                        // The fast scroll uses the fixed-duration scroller from this package.
                        FastSmoothScroller smooth = new FastSmoothScroller(recyclerView.getContext());
                        smooth.setTargetPosition(last);
                        layoutManager.startSmoothScroll(smooth);
                    } else if (action == 2) {
                        // The default scroller's duration grows with the distance to scroll.
                        LinearSmoothScroller smooth = new LinearSmoothScroller(recyclerView
                                .getContext());
                        smooth.setTargetPosition(last);
                        layoutManager.startSmoothScroll(smooth);
                    }
                }

                return;
            default:
                ((ResourcesCompat.FontCallback) target).onFontRetrievalFailed(action);
        }
    }
}
