/*
 * Shows expandable groups of licence entries. Each group row shows a title and a chevron, and each
 * child row shows the body text of a LicenseBody. The library decides when groups expand and
 * collapse, and calls expand or collapse on the group holder, which shows or hides its content
 * view and swaps the chevron. Holder view fields stay null until the create methods fill them.
 */
package app.perapp.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.repository.databasemodel.LicenseBody;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;

/**
 * Expandable adapter for feature groups; a group shows its content and a chevron by state
 */
public final class FeatureGroupAdapter extends ExpandableRecyclerViewAdapter<FeatureGroupAdapter.GroupViewHolder, FeatureGroupAdapter.ChildViewHolder> {

    /**
     * The list is raw, so nothing checks its type here. Every element must be an ExpandableGroup
     * whose items are LicenseBody, or child binding fails at its cast.
     */
    public FeatureGroupAdapter(ArrayList groups) {
        super(groups);
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_license_group, parent, false);
        // The holder's fields are filled after construction, so the holder only becomes usable
        // once this method returns it.
        GroupViewHolder holder = new GroupViewHolder(view);
        holder.title = view.findViewById(R.id.groupTitle);
        holder.arrow = view.findViewById(R.id.groupArrow);
        holder.contentView = view.findViewById(R.id.groupContent);
        return holder;
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_license_child, parent, false);
        ChildViewHolder holder = new ChildViewHolder(view);
        holder.label = view.findViewById(R.id.childLabel);
        return holder;
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        // Only the title is bound here. The chevron and content visibility change only in expand
        // and collapse.
        holder.title.setText(group.getTitle());
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // A group's children are licence texts.
        holder.label.setText(((LicenseBody) group.getItems().get(childIndex)).body);
    }

    public final class GroupViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder {

        public TextView title;

        public ImageView arrow;

        public View contentView;

        public GroupViewHolder(View view) {
            super(view);
        }

        public final void setContentVisible(boolean visible) {
            // 0 is View.VISIBLE. Hidden content uses INVISIBLE, so it keeps taking up its space in
            // the layout.
            this.contentView.setVisibility(visible ? 0 : View.INVISIBLE);
        }

        @Override
        public void expand() {
            this.setContentVisible(true);
            // Expanded groups show the down chevron and collapsed groups the up chevron.
            this.arrow.setImageResource(R.drawable.ic_chevron_down);
        }

        @Override
        public void collapse() {
            this.setContentVisible(false);
            this.arrow.setImageResource(R.drawable.ic_chevron_up);
        }
    }

    public final class ChildViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder {

        /**
         * Stays null until onCreateChildViewHolder looks up the label view.
         */
        public TextView label;

        public ChildViewHolder(View view) {
            super(view);
        }
    }
}
