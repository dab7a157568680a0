// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

import app.messaging.InputBoxPaddingListener;
import app.messaging.MessagingAdapterProvider;
import app.messaging.MessagingPresenterProvider;
import app.messaging.MessagingScrollController;
import app.messaging.di.ActivityScopedProvider;
import app.messaging.di.AttachmentListener;
import app.messaging.di.MessagingServiceProvider;
import app.messaging.di.SupportEngineProvider;
import app.messaging.di.SwitchingResourceProvider;
import dagger.internal.InstanceFactory;
import zendesk.classic.messaging.ui.ActivityHolder;
import zendesk.classic.messaging.ui.AttachmentMenu;
import zendesk.classic.messaging.ui.AttachmentPickers;
import zendesk.classic.messaging.ui.InputBox;
import zendesk.classic.messaging.ui.InputBoxConsumer;
import zendesk.classic.messaging.ui.MessagingCellFactory;
import zendesk.classic.messaging.ui.MessagingComposer;
import zendesk.classic.messaging.ui.ResponseOptionsView;
import zendesk.core.MediaFileResolver;

/**
 * The chat screen: the conversation and the input box, its parts made by the app's messaging
 * providers (app.messaging) as the SDK's own graph makes them.
 */
public class MessagingActivity extends AppCompatActivity {
    /** The document types the document picker offers. */
    public static final String[] DOCUMENT_TYPES = {"application/pdf", "text/plain", "application/zip"};

    /** Where the camera writes the photo being taken. */
    public Uri takenPictureUri;
    public MediaFileResolver mediaFileResolver;
    public ActivityHolder activityHolder;
    public AttachmentPickers attachmentPickers;
    public MessagingViewModel viewModel;
    public RecyclerView recyclerView;
    public InputBox inputBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        InstanceFactory<AppCompatActivity> activity = (InstanceFactory<AppCompatActivity>) InstanceFactory.<AppCompatActivity>create(this);
        activityHolder = (ActivityHolder) new ActivityScopedProvider(activity, 0).get();
        mediaFileResolver = (MediaFileResolver) new ActivityScopedProvider(activity, 1).get();
        attachmentPickers = new AttachmentPickers();
        attachmentPickers.register(this);

        viewModel = (MessagingViewModel) new MessagingServiceProvider(InstanceFactory.create(new MessagingModel()), 1).get();
        Provider<Resources> resources = this::getResources;
        MessagingCellFactory cellFactory = (MessagingCellFactory) new MessagingAdapterProvider(
                new SwitchingResourceProvider(resources, 2),
                SupportEngineProvider.SingletonHolder.INSTANCE,
                InstanceFactory.create(viewModel),
                InstanceFactory.create(new EventFactory()),
                new SwitchingResourceProvider(resources, 1),
                new SwitchingResourceProvider(InstanceFactory.create(new MessagingConfiguration()), 0)).get();
        MessagingComposer composer = (MessagingComposer) new MessagingPresenterProvider(activity,
                InstanceFactory.create(viewModel), InstanceFactory.create(new MessagingStore()),
                InstanceFactory.create(new InputBoxConsumer(viewModel)),
                InstanceFactory.create(new MessagingConfiguration().getSettings())).get();

        FrameLayout root = new FrameLayout(this);
        recyclerView = new RecyclerView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ItemsAdapter adapter = new ItemsAdapter(cellFactory);
        recyclerView.setAdapter(adapter);
        inputBox = new InputBox(this);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(inputBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        MessagingScrollController scrollController = new MessagingScrollController(recyclerView, layoutManager, adapter);
        inputBox.addOnLayoutChangeListener(new InputBoxPaddingListener(scrollController, inputBox));
        composer.bind(inputBox, new AttachmentMenu(this, new AttachmentListener(this)));
        viewModel.getLiveMessagingState().observe(this, state -> adapter.setItems(state.messagingItems));
    }

    /** The conversation's items: the user's texts, and the responses' options. */
    static final class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final MessagingCellFactory cellFactory;
        private final List<MessagingItem> items = new ArrayList<>();

        ItemsAdapter(MessagingCellFactory cellFactory) {
            this.cellFactory = cellFactory;
        }

        void setItems(List<MessagingItem> newItems) {
            int old = items.size();
            items.clear();
            items.addAll(newItems);
            if (newItems.size() > old) {
                notifyItemRangeInserted(old, newItems.size() - old);
            } else {
                notifyDataSetChanged();
            }
        }

        @Override public int getItemCount() { return items.size(); }

        @Override public int getItemViewType(int position) {
            return items.get(position) instanceof MessagingItem.OptionsResponse ? 1 : 0;
        }

        @NonNull @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = viewType == 1 ? new ResponseOptionsView(parent.getContext()) : new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) { };
        }

        /**
         * Only OptionsResponse and TextQuery items get content here; any other item stays an empty
         * TextView, unlike the SDK's own screen, which also shows the agent's replies and other
         * kinds of message.
         */
        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MessagingItem item = items.get(position);
            if (item instanceof MessagingItem.OptionsResponse) {
                cellFactory.bindOptions((ResponseOptionsView) holder.itemView, (MessagingItem.OptionsResponse) item);
            } else if (item instanceof MessagingItem.TextQuery) {
                TextView text = (TextView) holder.itemView;
                text.setGravity(Gravity.END);
                text.setText(((MessagingItem.TextQuery) item).getMessage());
            }
        }
    }
}
