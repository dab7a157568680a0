/*
 * A composite button: a primary area and an image secondary button behind a separator, inflated
 * from a layout, whose behaviour is delegated to a ConnectButtonState object chosen by a numeric
 * id. A click first goes to the ButtonListener, and the current state handles the action only when
 * the listener returns false. setState replaces the state object and calls enter on it. The
 * setters below are what those states use to change text, visibility, background and the dot
 * indicator, and the view starts in state 1.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;

import timber.log.Timber;

/**
 * Custom view containing the primary button, separator view, and secondary button.
 */
public class ConnectButton extends LinearLayout {

    private TextView primaryText;
    private TextView dots3Text;
    private TextView secondaryText;
    private View separatorView;
    private View primaryButton;
    private ImageView secondaryButton;
    private LinearLayout buttonContainer;

    private ButtonListener buttonListener;
    /**
     * Current state; each setState call with a recognised id creates a fresh object rather than
     * reusing one.
     */
    private ConnectButtonState state;

    public ConnectButton(Context context) {
        super(context);
        init(null, 0);
    }

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ConnectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Attributes are read and recycled before the layout is inflated; the child lookups that
     * follow depend on the ids in R.layout.connect_button.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ConnectButton, defStyle, 0);

        // Attribute 0 is the primary text and attribute 2 the secondary text; either is null when
        // absent.
        String primaryText = a.getString(0);

        String secondaryText = a.getString(2);

        Drawable icon = null;
        // Attribute 1 is an optional icon; registering this view as its callback lets the drawable
        // ask for redraws.
        if (a.hasValue(1)) {
            Drawable drawable = a.getDrawable(1);
            if (null != drawable) {
                drawable.setCallback(this);
                icon = drawable;
            }
        }
        a.recycle();

        // inflate view
        inflate(getContext(), R.layout.connect_button, this);
        // The layout is inflated with this view as root, so its children are attached here and
        // findViewById searches them.
        buttonContainer = findViewById(R.id.linear_layout_connect_button);
        this.primaryText = findViewById(R.id.text_view_primary);
        this.secondaryText = findViewById(R.id.text_view_secondary);
        separatorView = findViewById(R.id.view_separator);
        secondaryButton = findViewById(R.id.image_button_secondary);
        primaryButton = findViewById(R.id.linear_layout_primary);
        dots3Text = findViewById(R.id.text_3dots);
        // The icon is applied only after secondaryButton has been looked up, since setIcon writes
        // into that view.
        if (null != icon) {
            setIcon(icon);
        }

        // Set view data
        setPrimaryText(primaryText);
        setSecondaryText(secondaryText);
        // Starts in state 1, which also hides the dots.
        setState(1);

        // set up click listeners
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sees the click first, with the current state id, and a true return
                // skips the state's primaryAction; buttonListener has no null check, so
                // setButtonListener must be called before the first click.
                if (!buttonListener.onPrimaryClick(state.getId())) {
                    state.primaryAction();
                }
            }
        });
        // Same order for the secondary button, except the listener gets no id.
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!buttonListener.onSecondaryClick()) {
                    state.secondaryAction();
                }
            }
        });
    }

    /**
     * Set the state of buttons/views.
     *
     * @param id ID of the desired state
     */
    public void setState(int id) {
        // Every state change starts with the dots hidden, so a state that wants them must show
        // them again in enter.
        setText3dotsVisible(false);

        // An id outside 1..5 leaves the previous state object in place, and enter is called on it
        // again.
        switch (id) {
            case 1:
                state = new IdleState(
                        getContext(),
                        this
                );
                break;
            case 2:
                state = new ConnectingState(
                        getContext(),
                        this
                );
                break;
            case 3:
                state = new ConnectedState(
                        getContext(),
                        this
                );
                break;
            case 4:
                state = new DisconnectingState(
                        getContext(),
                        this
                );
                break;
            case 5:
                state = new ErrorState(
                        getContext(),
                        this
                );
                break;
        }

        // enter runs after the assignment, so getState already returns the new state while enter
        // runs.
        state.enter();
    }

    /**
     * Set the primary button text.
     */
    public void setPrimaryText(String value) {
        Timber.d("Setting primary text: %s", value);
        primaryText.setText(value);
    }

    /**
     * Set the secondary button text.
     */
    public void setSecondaryText(String value) {
        secondaryText.setText(value);
    }

    /**
     * Set the background of the button container.
     */
    protected void setBackground(@DrawableRes int background) {
        // Takes a drawable resource id, so this overloads View.setBackground(Drawable) rather than
        // overriding it, and it styles only the inner container, not this view.
        buttonContainer.setBackgroundResource(background);
    }

    /**
     * Set the visibility of buttons/views.
     */
    protected void setSecondaryButtonVisibility(boolean visibility) {
        // One flag drives both the separator and the secondary button, so they appear or vanish
        // together, and GONE frees their space.
        final int visibilityValue = (visibility ? View.VISIBLE : View.GONE);
        separatorView.setVisibility(visibilityValue);
        secondaryButton.setVisibility(visibilityValue);
    }

    protected void setSecondaryTextVisibility(boolean visible) {
        secondaryText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Set the icon on secondary button.
     */
    public void setIcon(@DrawableRes int value) {
        secondaryButton.setImageResource(value);
    }

    /**
     * Set the icon on secondary button.
     */
    public void setIcon(Drawable value) {
        secondaryButton.setImageDrawable(value);
    }

    /**
     * Set callback listener.
     */
    public void setButtonListener(ButtonListener value) {
        buttonListener = value;
    }

    /**
     * Set color of separator between buttons.
     */
    public void setSeparatorColor(@ColorRes int color) {
        separatorView.setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Set color of text on secondary button.
     */
    public void setSecondaryTextColor(@ColorRes int color) {
        secondaryText.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Allow primary button to be clicked.
     */
    public void setPrimaryButtonClickable(boolean clickable) {
        primaryButton.setClickable(clickable);
    }

    /**
     * Allow secondary button to be clicked.
     */
    public void setSecondaryButtonClickable(boolean clickable) {
        secondaryButton.setClickable(clickable);
    }

    /**
     * Allow 3dots to be visible/invisible
     */
    public void setText3dotsVisible(boolean visible) {
        if (visible) {
            dots3Text.setVisibility(VISIBLE);
        } else {
            dots3Text.setVisibility(GONE);
        }
    }

    /**
     * Set text of 3dots: . or .. or ...
     */
    public void setText3dotsText(int count) {
        // Counts 1 to 3 give that many dots; any other count, including 0, clears the text.
        switch (count) {
            case 1:
                dots3Text.setText(".");
                break;
            case 2:
                dots3Text.setText("..");
                break;
            case 3:
                dots3Text.setText("...");
                break;
            default:
                dots3Text.setText("");
                break;
        }
    }

    public ConnectButtonState getState() {
        return state;
    }
}
