/*
 * Shows the get-started screen: a carousel that advances on a timer, plus log-in and sign-up
 * buttons. onCreateView inflates the layout and builds the binding. onViewCreated wires the
 * buttons and gives the carousel a pager adapter and this fragment's main-thread handler. The
 * pause and resume callbacks stop and restart the auto-scroll. Both buttons navigate onward and
 * pass along the destination_after_login argument this fragment was opened with.
 */
package com.rallerex.vyprvpn.app.ui.getstarted;

import binding.GetStartedBinding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import androidx.navigation.NavArgs;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewbinding.ViewBindings;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.patterns.CarouselView;
import com.rallerex.vyprvpn.patterns.OpacityButton;
import com.rallerex.vyprvpn.patterns.TitleBar;

import dagger.hilt.android.AndroidEntryPoint;

import kotlin.jvm.internal.Intrinsics;

import pager.CarouselPagerAdapter;

@AndroidEntryPoint
public final class GetStartedFragment extends Hilt_GetStartedFragment<GetStartedBinding> {

    /**
     * Uses the main looper, so the carousel's auto-scroll runnable runs on the UI thread. It is
     * posted in onViewCreated and onResume, and removed in onPause.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reads destination_after_login from the arguments and falls back to 4 when there are no
     * arguments or the key is absent. An empty Bundle replaces null arguments, so the lookup needs
     * no separate null branch.
     */
    public final int getDestinationAfterLogin() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // Sets the class loader the bundle uses when it unparcels its contents.
        arguments.setClassLoader(NavArgs.class.getClassLoader());
        return arguments.containsKey("destination_after_login") ? arguments.getInt("destination_after_login") : 4;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_get_started, container, false);
        // missingId is reassigned before each lookup, so the exception at the end names the first
        // view that could not be found.
        int missingId = R.id.carousel_view;
        CarouselView carouselView = (CarouselView) ViewBindings.findChildViewById(inflate, missingId);
        if (carouselView != null) {
            missingId = R.id.footer;
            // The footer and the title bar must exist, but they are not kept in the binding.
            if (((LinearLayout) ViewBindings.findChildViewById(inflate, R.id.footer)) != null) {
                missingId = R.id.logInBtn;
                OpacityButton opacityButton = (OpacityButton) ViewBindings.findChildViewById(inflate, R.id.logInBtn);
                if (opacityButton != null) {
                    missingId = R.id.signUpBtn;
                    OpacityButton opacityButton2 = (OpacityButton) ViewBindings.findChildViewById(inflate, R.id.signUpBtn);
                    if (opacityButton2 != null) {
                        missingId = R.id.titleBar;
                        if (((TitleBar) ViewBindings.findChildViewById(inflate, R.id.titleBar)) != null) {
                            // The layout's root is cast to LinearLayout and serves as both the
                            // binding root and the returned view.
                            LinearLayout root = (LinearLayout) inflate;
                            this.binding = new GetStartedBinding(root, carouselView, opacityButton, opacityButton2);
                            Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
                            return root;
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }
    @Override
    public final void onPause() {
        super.onPause();
        // Drops the pending auto-scroll while the fragment is paused; the binding must still be
        // set at this point.
        handler.removeCallbacks(((GetStartedBinding) binding).carouselView.autoScrollRunnable);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts the auto-scroll that onPause dropped; any pending post is replaced, not doubled.
        handler.removeCallbacks(((GetStartedBinding) binding).carouselView.autoScrollRunnable);
        handler.postDelayed(((GetStartedBinding) binding).carouselView.autoScrollRunnable, 4000L);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((GetStartedBinding) binding).logInBtn.setOnClickListener(v -> openAfterGetStarted(R.id.loginFragment));
        Intrinsics.checkNotNullExpressionValue(view.getContext(), "getContext(...)");
        ((GetStartedBinding) binding).signUpBtn.setOnClickListener(v -> openAfterGetStarted(R.id.plansFragment));

        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "getChildFragmentManager(...)");
        CarouselPagerAdapter carouselPagerAdapter = new CarouselPagerAdapter(childFragmentManager);
        ((GetStartedBinding) binding).carouselView.setPagerAdapter(carouselPagerAdapter);
        ((GetStartedBinding) binding).carouselView.autoScrollRunnable.handler = handler;
        // The handler is handed to the runnable before this first post, which fires four seconds
        // after the view is created. onResume later replaces this post with its own.
        handler.postDelayed(((GetStartedBinding) binding).carouselView.autoScrollRunnable, 4000L);
    }

    /** Opens sign-in or the plans, passing on where to go once signed in. */
    private void openAfterGetStarted(int destinationId) {
        // The new Bundle carries only the forwarded destination, so none of this fragment's other
        // arguments are passed on.
        Bundle args = new Bundle();
        args.putInt("destination_after_login", getDestinationAfterLogin());
        // Uses the nav controller that hosts this fragment; destinationId must be known to its
        // graph.
        NavHostFragment.findNavController(this).navigate(destinationId, args);
    }
}
