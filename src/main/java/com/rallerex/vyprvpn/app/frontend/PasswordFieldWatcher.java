package com.rallerex.vyprvpn.app.frontend;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * The login screen's password field (written from its caller, CreateAccountOrLoginActivity):
 * configure() makes it a password field in the normal typeface; a watcher shows or hides the
 * password when the field's end drawable (the eye) is tapped, and hides it again once the field
 * is emptied.
 */
public class PasswordFieldWatcher implements TextWatcher, View.OnTouchListener {
    private final EditText field;
    private boolean visible;

    public PasswordFieldWatcher(EditText field) {
        this.field = field;
        field.addTextChangedListener(this);
        field.setOnTouchListener(this);
    }

    public static void configure(EditText field) {
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        field.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable end = field.getCompoundDrawables()[2];
        if (end == null || event.getAction() != MotionEvent.ACTION_UP
                || event.getX() < field.getWidth() - field.getPaddingRight() - end.getIntrinsicWidth()) {
            return false;
        }
        setVisible(!visible);
        return true;
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
        int selection = field.getSelectionEnd();
        field.setInputType(InputType.TYPE_CLASS_TEXT | (visible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        field.setTypeface(Typeface.DEFAULT);
        field.setSelection(Math.max(selection, 0));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (visible && s.length() == 0) {
            setVisible(false);
        }
    }
}
