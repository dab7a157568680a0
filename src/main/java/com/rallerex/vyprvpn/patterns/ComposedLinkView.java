/*
 * Lays out a flex group inflated from view_composed_link and holds styling for link text: link and
 * plain colours, font, size, spacing, underline and an optional background drawable. The
 * constructor sets built-in defaults first, then lets each XML attribute override its default.
 * parseItems turns a string into one plain, non-clickable item per space-separated word.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rallerex.vyprvpn.app.R;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.content.res.ResourcesCompat;


import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;

public final class ComposedLinkView extends LinearLayout {
    public final FlexboxLayout flexGroup;

    public int linkColor;
    public int textColor;
    public Typeface typeface;
    public float textSize;
    public float spacing;
    public boolean underlined;
    /**
     * Stays null unless the background attribute is set, so an unset background can be told apart
     * from a chosen one.
     */
    public Integer background;

    public ComposedLinkView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        // These defaults are set before the attributes are read, so each attribute getter falls
        // back to them.
        this.linkColor = getContext().getColor(R.color.strong_blue);
        this.textColor = getContext().getColor(R.color.raven);
        this.typeface = ResourcesCompat.getFont(context, R.font.open_sans);
        this.textSize = context.getResources().getDimension(R.dimen.text_size_tiny);
        LayoutInflater.from(context).inflate(R.layout.view_composed_link, this);

        View viewById = findViewById(R.id.vFlexGroup);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.flexGroup = (FlexboxLayout) viewById;

        Context context2 = getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
        TypedArray obtainStyledAttributes = context2.obtainStyledAttributes(attributeSet, R.styleable.ComposedLinkView, 0, 0);

        // Indexes follow the order of R.styleable.ComposedLinkView: 0 background, 1 spacing, 2
        // linkColor, 3 textColor, 4 typeface, 5 textSize, 6 underlined. Reordering that array
        // changes this mapping.
        this.linkColor = obtainStyledAttributes.getColor(2, this.linkColor);
        this.textColor = obtainStyledAttributes.getColor(3, this.textColor);
        this.underlined = obtainStyledAttributes.getBoolean(6, this.underlined);
        this.textSize = obtainStyledAttributes.getDimension(5, this.textSize);
        // spacing has no built-in default, so it stays 0 when the attribute is absent.
        this.spacing = obtainStyledAttributes.getDimension(1, this.spacing);
        // The font is looked up only when this attribute is set; otherwise the open_sans font
        // loaded above is kept.
        if (obtainStyledAttributes.hasValue(4)) {
            this.typeface = ResourcesCompat.getFont(context, obtainStyledAttributes.getResourceId(4, R.font.open_sans));
        }
        if (obtainStyledAttributes.hasValue(0)) {
            this.background = Integer.valueOf(obtainStyledAttributes.getResourceId(0, R.drawable.selector_outline_item));
        }
        // Returns the TypedArray for reuse, so it must not be read after this call.
        obtainStyledAttributes.recycle();
    }

    public static final class LinkItem {
        public String text;
        public final boolean selectable;
        public final View.OnClickListener onClickListener;

        public LinkItem(String text, boolean selectable, View.OnClickListener onClickListener) {
            Intrinsics.checkNotNullParameter(text, "text");
            this.text = text;
            this.selectable = selectable;
            this.onClickListener = onClickListener;
        }

    }

    /**
     * Trims the string, then splits it on single spaces with no limit. "Terms of Use" gives three
     * items. A double space yields an empty-text item between the words, and an empty string
     * yields one item with empty text.
     */
    public static ArrayList parseItems(String string) {
        Iterable words = StringsKt.split(StringsKt.trim((CharSequence) string).toString(), new char[]{' '}, false, 0);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(words, 10));
        for (String word : (Iterable<String>) words) {
            arrayList.add(new LinkItem(word, false, null));
        }
        return arrayList;
    }
}
