/*
 * Creates TitleBar and RowView from attribute sets built in code, and checks that each attribute
 * reaches the right child view as text, visibility and, for the dark title bar, text colour. The
 * views are built on an AppCompat light theme wrapped around the application, which supplies the
 * theme they are inflated under. Every attribute value is passed as a string, the form
 * Robolectric's attribute-set builder takes, and each view parses it itself.
 */
package com.rallerex.vyprvpn.patterns;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import com.rallerex.vyprvpn.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The custom views read their XML attributes by index: the styleables must line up with them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PatternViewsTest {
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);

    @Test
    public void titleBarShowsItsTitleInTheDarkTheme() {
        // Only a heading and a theme are set; nothing names the logo, yet the logo is expected to
        // be hidden.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tb_heading, "Servers")
                .addAttribute(R.attr.tb_theme, "dark")
                .build();
        TitleBar bar = new TitleBar(context, attrs);
        TextView title = bar.findViewById(R.id.textViewTitle);
        assertEquals("Servers", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.imageViewLogo).getVisibility());
        // This compares resolved colour ints, so the dark theme must apply
        // patterns_title_bar_text_dark to the title and not leave the default text colour.
        assertEquals(context.getColor(R.color.patterns_title_bar_text_dark), title.getCurrentTextColor());
    }

    @Test
    public void rowViewShowsLabelAndValueAndHidesText() {
        // row_has_text false must hide textViewText. No attribute mentions a left image, and
        // imageViewLeft must still be hidden.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.row_label, "Protocol")
                .addAttribute(R.attr.row_value, "WireGuard")
                .addAttribute(R.attr.row_has_text, "false")
                .build();
        RowView row = new RowView(context, attrs);
        assertEquals("Protocol", ((TextView) row.findViewById(R.id.textViewLabel)).getText().toString());
        assertEquals("WireGuard", ((TextView) row.findViewById(R.id.textViewValue)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.textViewText).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.imageViewLeft).getVisibility());
    }
}
