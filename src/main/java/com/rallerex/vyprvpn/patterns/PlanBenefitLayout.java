/*
 * Shows one plan benefit, built from view_plan_benefit and filled entirely from XML attributes in
 * the constructor. It has a title, an optional superscript and an optional icon drawn to the left
 * of the title.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;

import androidx.appcompat.content.res.AppCompatResources;

import kotlin.jvm.internal.Intrinsics;


public final class PlanBenefitLayout extends LinearLayout {
    public PlanBenefitLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        View view = View.inflate(context, R.layout.view_plan_benefit, this);
        Context context2 = getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
        TypedArray obtainStyledAttributes = context2.obtainStyledAttributes(attributeSet, R.styleable.PlanBenefitLayout, 0, 0);

        View viewById = view.findViewById(R.id.benefitTitle);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        TextView textView = (TextView) viewById;
        // With no title attribute, the string is null and the title shows no text.
        textView.setText(obtainStyledAttributes.getString(R.styleable.PlanBenefitLayout_pbl_title));
        View viewById2 = view.findViewById(R.id.benefitSuperscript);
        Intrinsics.checkNotNullExpressionValue(viewById2, "findViewById(...)");
        TextView textView2 = (TextView) viewById2;
        if (obtainStyledAttributes.hasValue(R.styleable.PlanBenefitLayout_pbl_superscript)) {
            textView2.setVisibility(VISIBLE);
            textView2.setText(obtainStyledAttributes.getString(R.styleable.PlanBenefitLayout_pbl_superscript));
        } else {
            // INVISIBLE rather than GONE, so the row keeps the superscript's space whether or not
            // it has text.
            textView2.setVisibility(INVISIBLE);
        }
        if (obtainStyledAttributes.hasValue(R.styleable.PlanBenefitLayout_pbl_icon)) {
            Context context3 = getContext();
            Intrinsics.checkNotNullExpressionValue(context3, "getContext(...)");
            // Runs only when the icon attribute exists. The drawable keeps its intrinsic size and
            // sits at the left of the title, with no drawables on the other sides.
            textView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context3, obtainStyledAttributes.getResourceId(R.styleable.PlanBenefitLayout_pbl_icon, -1)), null, null, null);
        }
        obtainStyledAttributes.recycle();
    }
}
