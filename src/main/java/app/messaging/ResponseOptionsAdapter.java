/*
 * List adapter that shows response options as tappable text rows. The view type is the layout
 * resource id itself, chosen by whether an item is the selected option, so onCreateViewHolder
 * inflates whatever id it receives. The clickable flag, shared with the click listener, lets only
 * one tap through per submitted list.
 */
package app.messaging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.rallerex.vyprvpn.app.R;

import java.util.List;

import zendesk.classic.messaging.MessagingItem;

public final class ResponseOptionsAdapter extends ListAdapter<MessagingItem.Option, RecyclerView.ViewHolder> {
    public ResponseOptionListener listener;
    public boolean clickable = true;
    public MessagingItem.Option selectedOption = null;

    public ResponseOptionsAdapter() {
        super(new ResponseOptionDiffCallback());
    }

    @Override
    public void submitList(List<MessagingItem.Option> responseOptions) {
        super.submitList(responseOptions);
        // Resetting here means every new list, including the one-item list shown after a choice,
        // accepts one tap again and starts with no selection.
        clickable = true;
        selectedOption = null;
    }

    @Override public int getItemViewType(int i) {
        // The comparison is by reference, so only the exact object stored in selectedOption gets
        // the selected layout. While selectedOption is null, no item gets it.
        if (getItem(i) == selectedOption) {
            return R.layout.zui_response_options_selected_option;
        } else {
            return R.layout.zui_response_options_option;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int index) {
        TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.zui_response_option_text);
        MessagingItem.Option responseOption = getItem(index);
        textView.setText(responseOption.getText());

        // A new listener is created on each bind and captures this holder and option, so a
        // recycled row reports the option it currently shows.
        viewHolder.itemView.setOnClickListener(new ResponseOptionClickListener(this, viewHolder, responseOption));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(i, viewGroup, /*attachToRoot*/false);
        return new ResponseOptionViewHolder(view);
    }

    public static final class ResponseOptionDiffCallback extends DiffUtil.ItemCallback<MessagingItem.Option> {

        @Override
        public boolean areItemsTheSame(MessagingItem.Option oldOption, MessagingItem.Option newOption) {
            return oldOption.equals(newOption);
        }

        @Override
        public boolean areContentsTheSame(MessagingItem.Option oldOption, MessagingItem.Option newOption) {
            return oldOption.equals(newOption);
        }
    }
}
