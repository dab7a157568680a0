/*
 * On a click, narrows the options view to the chosen option alone by submitting a one-item list,
 * then forwards the option to the state's own listener. Submitting the list also re-enables clicks
 * and clears the adapter's selected option.
 */
package app.messaging;

import java.util.Collections;

import zendesk.classic.messaging.MessagingItem;
import zendesk.classic.messaging.ui.ResponseOptionsState;
import zendesk.classic.messaging.ui.ResponseOptionsView;

public final class ResponseOptionSelectionHandler implements ResponseOptionListener {
    public final ResponseOptionsView view;
    public final ResponseOptionsState store;

    public ResponseOptionSelectionHandler(ResponseOptionsView view, ResponseOptionsState store) {
        this.view = view;
        this.store = store;
    }

    @Override
    public void onResponseOptionClicked(MessagingItem.Option clickedOption) {
        ResponseOptionsAdapter adapter = view.adapter;
        adapter.submitList(Collections.singletonList(clickedOption));
        store.listener.onResponseOptionClicked(clickedOption);
    }
}
