package app.perapp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;

import groups.GroupAdapter;
import holders.ChildHolder;
import holders.GroupHolder;

import java.util.ArrayList;

/**
 * Expandable adapter for feature groups; a group shows its content and a chevron by state
 */
public final class FeatureGroupAdapter extends GroupAdapter<FeatureGroupAdapter.GroupViewHolder, FeatureGroupAdapter.ChildViewHolder> {

    public FeatureGroupAdapter(ArrayList groups) {
        super(groups);
    }

    public final class GroupViewHolder extends GroupHolder {

        /**
         * title, arrow and contentView must be assigned before expand or collapse is called.
         */
        public TextView title;

        public ImageView arrow;

        public View contentView;

        public GroupViewHolder(View view) {
            super(view);
        }

        public final void setContentVisible(boolean visible) {
            // 0 is View.VISIBLE. Hidden content uses INVISIBLE, so the group keeps its height.
            this.contentView.setVisibility(visible ? 0 : View.INVISIBLE);
        }

        @Override
        public void expand() {
            this.setContentVisible(true);
            // An expanded group shows a down chevron and a collapsed group shows an up chevron.
            this.arrow.setImageResource(R.drawable.ic_chevron_down);
        }

        @Override
        public void collapse() {
            this.setContentVisible(false);
            this.arrow.setImageResource(R.drawable.ic_chevron_up);
        }
    }

    public final class ChildViewHolder extends ChildHolder {

        public TextView label;

        public ChildViewHolder(View view) {
            super(view);
        }
    }
}
