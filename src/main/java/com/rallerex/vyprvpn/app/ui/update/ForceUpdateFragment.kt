/*
 * Shows a blocking update screen. The view is inflated and checked for its required children. The
 * description text gets coloured, styled and clickable link parts, and the two buttons get
 * listeners. On every resume the view model is asked whether a forced update is still needed; if
 * it is not, the fragment navigates to the main screen. The binding is set in onCreateView, and
 * onViewCreated depends on it being there.
 */
package com.rallerex.vyprvpn.app.ui.update

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.airbnb.lottie.LottieAnimationView
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.databinding.ForceUpdateFragmentBinding
import app.ext.FragmentExtensionsKt
import app.cynero.SwitchClickListener
import app.ui.clicks.ClickActionListener
import app.ui.clicks.NavigationClickListener
import app.ui.text.TypefaceSpan
import app.util2.AppDialogs
import app.util2.NoUnderlineLinkSpan
import com.rallerex.vyprvpn.patterns.OpacityButton
import com.rallerex.vyprvpn.patterns.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ForceUpdateFragment : Hilt_ForceUpdateFragment<ForceUpdateFragmentBinding>() {
    val viewModel by viewModels<ForceUpdateViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.force_update_fragment, container, false)
        // Every required child must be present, otherwise the missing id is reported
        var missingId = R.id.animation_view
        // Each lookup first stores its id in missingId. When a lookup fails, control drops out of
        // the nested checks holding the id of the first child that was not found.
        if (ViewBindings.findChildViewById<LottieAnimationView>(view, R.id.animation_view) != null) {
            missingId = R.id.fus_description
            val fusDescription = ViewBindings.findChildViewById<TextView>(view, R.id.fus_description)
            if (fusDescription != null) {
                missingId = R.id.fus_title
                if (ViewBindings.findChildViewById<TextView>(view, R.id.fus_title) != null) {
                    missingId = R.id.fus_update
                    val fusUpdate = ViewBindings.findChildViewById<OpacityButton>(view, R.id.fus_update)
                    if (fusUpdate != null) {
                        missingId = R.id.fus_website
                        val fusWebsite = ViewBindings.findChildViewById<OpacityButton>(view, R.id.fus_website)
                        if (fusWebsite != null) {
                            missingId = R.id.titleBar
                            if (ViewBindings.findChildViewById<TitleBar>(view, R.id.titleBar) != null) {
                                // The animation, title and title bar are only checked for
                                // presence. The binding keeps only the description and the two
                                // buttons.
                                val root = view as ConstraintLayout
                                binding = ForceUpdateFragmentBinding(root, fusDescription, fusUpdate, fusWebsite)
                                return root
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when a child is missing. For example, if only the title bar is
        // absent, the exception message carries the title bar's resource name.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.fusUpdate.setOnClickListener(NavigationClickListener(this, 4))

        val description = binding.fusDescription
        // Each entry pairs a string resource with an optional listener. A null listener still gets
        // colour and font, but no click span.
        val links = listOf<Pair<Int, View.OnClickListener?>>(
            R.string.configure to ClickActionListener(this, 5)
        )
        val resolvedLinks = links.map { (resId, listener) -> description.context.getString(resId) to listener }
        // The resolved link texts fill the description's format arguments in list order, so each
        // link text appears inside the final string.
        val text = description.context.getString(
            R.string.update_screen_description,
            *resolvedLinks.map { it.first }.toTypedArray()
        )
        // A highlight colour of 0 is fully transparent, so tapping a link shows no highlight box.
        description.highlightColor = 0
        description.text = text
        // Colour, font and click handling for each link text found in the description
        val spannable = SpannableString(description.text)
        for ((linkText, listener) in resolvedLinks) {
            // indexOf finds only the first occurrence, and text that is not found (-1) is left
            // unstyled. For a link starting at 10 with 9 characters, end is 19, and the exclusive
            // spans cover indices 10 to 18.
            val start = text.indexOf(linkText)
            if (start != -1) {
                val end = linkText.length + start
                if (listener != null) {
                    spannable.setSpan(NoUnderlineLinkSpan(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val color = description.context.getColor(R.color.fus_learn_more)
                spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val typeface: Typeface? = ResourcesCompat.getFont(description.context, R.font.open_sans)
                spannable.setSpan(TypefaceSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        description.text = spannable
        // Clickable spans in a TextView receive taps only when a movement method such as this one
        // is set.
        description.movementMethod = LinkMovementMethod.getInstance()

        binding.fusWebsite.setOnClickListener(SwitchClickListener(this, 5))

        AppDialogs.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // The check runs in the view lifecycle scope, so it is cancelled if the view is destroyed.
        // Repeating it on every resume lets the screen leave once no update is needed.
        viewLifecycleOwner.lifecycleScope.launch {
            if (!viewModel.needForceUpdate()) {
                FragmentExtensionsKt.navigateToMain(this@ForceUpdateFragment)
            }
        }
    }
}
