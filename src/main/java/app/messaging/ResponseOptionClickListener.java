/*
 * Handles a tap on one response option. The first tap after a list is submitted disables the
 * adapter's clicks and, if a listener is set, posts delivery of the option to that listener. Later
 * taps do nothing until submitList resets the flag.
 */
package app.messaging;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import zendesk.classic.messaging.MessagingItem;

public final class ResponseOptionClickListener implements View.OnClickListener {
    public final ResponseOptionsAdapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final MessagingItem.Option option;

    public ResponseOptionClickListener(ResponseOptionsAdapter adapter, RecyclerView.ViewHolder holder, MessagingItem.Option option) {
        this.adapter = adapter;
        this.holder = holder;
        this.option = option;
    }

    @Override public void onClick(View view) {
        if (adapter.clickable) {
            if (adapter.listener != null) {
                holder.itemView.post(new ResponseOptionPostRunnable(this));
            }
            adapter.clickable = false;
        }
    }
}
