// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.messaging.ResponseOptionSelectionHandler;
import app.messaging.ResponseOptionsAdapter;

/** A row of response options; picking one leaves only that one shown. */
public class ResponseOptionsView extends FrameLayout {
    public final ResponseOptionsAdapter adapter = new ResponseOptionsAdapter();
    public final RecyclerView recyclerView;

    public ResponseOptionsView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void update(ResponseOptionsState state) {
        adapter.listener = new ResponseOptionSelectionHandler(this, state);
        adapter.submitList(state.options);
    }
}
