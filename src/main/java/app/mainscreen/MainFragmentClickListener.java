/*
 * Click handler that navigates away from a MainFragment, choosing the target action from an index
 * fixed at construction.
 */
package app.mainscreen;

import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;

import app.ext.FragmentExtensionsKt;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.main.MainFragment;

public final class MainFragmentClickListener implements View.OnClickListener {
    public final int destinationIndex;
    public final MainFragment fragment;

    public MainFragmentClickListener(MainFragment fragment, int destinationIndex) {
        this.destinationIndex = destinationIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 opens the connection-details action; any other value, including negatives, opens
        // the server action. Both calls pass the same null and 6 extra arguments to navigate.
        switch (destinationIndex) {
            case 0:
                FragmentExtensionsKt.navigate(fragment, new ActionOnlyNavDirections(R.id.action_mainFragment_to_connectionDetailsFragment), null, 6);
                break;
            default:
                FragmentExtensionsKt.navigate(fragment, new ActionOnlyNavDirections(R.id.action_mainFragment_to_serverFragment), null, 6);
                break;
        }
    }
}
