/*
 * Tells DiffUtil how the adapter's rows changed between two app lists. The header and search rows
 * are counted at positions 0 and 1, ahead of the apps. App rows count as the same item when their
 * appName matches, and as having the same contents when both appName and vpnSetting match. Both
 * list fields start null, so both must be set before DiffUtil calls this callback.
 */
package app.perapp.ui;

import androidx.recyclerview.widget.DiffUtil;

import app.events.PerApp;

import java.util.List;
import java.util.Objects;

/**
 * Compares the old and new app lists of [ConnectionPerAppAdapter]
 *
 * @property oldList current list of apps
 * @property newList new list of apps
 */
public final class AppListDiffCallback extends DiffUtil.Callback {

    public List<PerApp> newList;

    public List<PerApp> oldList;

    @Override
    public int getOldListSize() {
        // Adds two positions for the header and search rows, matching the adapter's getItemCount;
        // for example, 5 apps give 7 positions.
        return oldList.size() + 2;
    }

    @Override
    public int getNewListSize() {
        return newList.size() + 2 ;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // The header and search rows are always the same items
        if ((oldItemPosition == HEADER) && (newItemPosition == HEADER)) {
            return true;
        }
        if ((oldItemPosition == SEARCH) && (newItemPosition == SEARCH)) {
            return true;
        }

        // Only app rows are compared with app rows, and position p reads list index p - 2; for
        // example, position 4 is the third app. Any pairing of a static row with a different kind
        // of row counts as different items.
        if (

                (oldItemPosition != HEADER) && (oldItemPosition != SEARCH) &&
                (newItemPosition != HEADER) && (newItemPosition != SEARCH))
                    return Objects.equals(oldList.get(oldItemPosition - NUM_STATIC_VIEWS).appName, newList.get(newItemPosition - NUM_STATIC_VIEWS).appName);
        else
            return false;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        List<PerApp> oldList = this.oldList;
        List<PerApp> newList = this.newList;

        if ((oldItemPosition == HEADER) && (newItemPosition == HEADER)) {
            return true;
        }
        if ((oldItemPosition == SEARCH) && (newItemPosition == SEARCH)) {
            return true;
        }

        // A change in vpnSetting alone keeps the item identity but makes DiffUtil treat the row as
        // changed, so it is rebound.
        if ((oldItemPosition != HEADER) && (oldItemPosition != SEARCH) &&
                (newItemPosition != HEADER) && (newItemPosition != SEARCH))
            return (
                Objects.equals(oldList.get(oldItemPosition - NUM_STATIC_VIEWS).appName, newList.get(newItemPosition - NUM_STATIC_VIEWS).appName) &&
                oldList.get(oldItemPosition - NUM_STATIC_VIEWS).vpnSetting == newList.get(newItemPosition - NUM_STATIC_VIEWS).vpnSetting
            );
        else
            return false;
    }


    /**
     * These constants are row positions, not view types, which is why they differ from the
     * adapter's view-type values 1 and 2.
     */
    private static final int NUM_STATIC_VIEWS = 2;
    private static final int HEADER = 0;
    private static final int SEARCH = 1;
}
