/*
 * Shows a TV screen with a carousel of pages, two buttons and an image bitmap. onCreateView builds
 * the binding by looking up each required child view and throws if one is missing. onViewCreated
 * fills the image, wires both buttons and attaches a pager adapter to the carousel. onResume and
 * onPause start and stop the carousel's auto-scroll through a main-thread handler.
 */
package com.rallerex.vyprvpn.app.ui.getstarted;

import bitmaps.BitmapGenerator;

import screenbindings.GetStartedTvBinding;

import listeners.AboutActionClickListener;

import pager.CarouselPagerAdapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.rallerex.vyprvpn.patterns.CarouselView;

import androidx.viewbinding.ViewBindings;

public final class GetStartedTvFragment extends Hilt_GetStartedTvFragment<GetStartedTvBinding> {
   /**
    * A main-looper handler shared with the carousel's auto-scroll runnable: onResume hands it over
    * and posts to it, and onPause removes pending posts from it.
    */
   public final Handler handler = new Handler(Looper.getMainLooper());

   public GetStartedTvFragment() {
   }

   @Override
   public final boolean shouldHandleBackPress() {
      return false;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(2131624167, container, false);
      // id always holds the view currently being looked up, so the failure message names the first
      // missing view; e.g. if the carousel is found but the first button is not, id still holds
      // the button's value when the loop of checks falls through.
      int id = 2131427623;
      CarouselView carousel = (CarouselView) ViewBindings.findChildViewById(view, id);
      if (carousel != null) {
         id = 2131427825;
         Button primaryButton = (Button) ViewBindings.findChildViewById(view, id);
         if (primaryButton != null) {
            id = 2131428023;
            Button secondaryButton = (Button) ViewBindings.findChildViewById(view, id);
            if (secondaryButton != null) {
               id = 2131428039;
               // This lookup and two others only check that the view is present; those views are
               // not kept in the binding.
               if ((ImageView) ViewBindings.findChildViewById(view, id) != null) {
                  id = 2131428244;
                  ImageView image = (ImageView) ViewBindings.findChildViewById(view, id);
                  if (image != null) {
                     id = 2131428430;
                     if ((LinearLayout) ViewBindings.findChildViewById(view, id) != null) {
                        id = 2131428615;
                        if ((ImageView) ViewBindings.findChildViewById(view, id) != null) {
                           ConstraintLayout root = (ConstraintLayout) view;
                           this.binding = new GetStartedTvBinding(root, carousel, primaryButton, secondaryButton, image);
                           return root;
                        }
                     }
                  }
               }
            }
         }
      }

      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @Override
   public final void onPause() {
      super.onPause();
      // Cancels any pending auto-scroll so the carousel stops while the fragment is paused; it
      // relies on the binding still being set.
      this.handler.removeCallbacks(this.binding.carousel.autoScrollRunnable);
   }

   @Override
   public final void onResume() {
      super.onResume();
      // The runnable gets this handler before it is posted, the same handler that onPause clears,
      // and the first scroll comes 4000 ms after resume.
      this.binding.carousel.autoScrollRunnable.handler = this.handler;
      this.handler.postDelayed(this.binding.carousel.autoScrollRunnable, 4000L);
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      Bitmap qrCode = BitmapGenerator.generate("https://www.provider.example/buy-vpn", this.getResources().getDimensionPixelSize(2131166322),
         ContextCompat.getColor(this.requireContext(), 2131100581));
      this.binding.image.setImageBitmap(qrCode);
      // Each button gets its own listener instance with a different selector value.
      this.binding.primaryButton.setOnClickListener(new AboutActionClickListener(this, 3));
      this.binding.secondaryButton.setOnClickListener(new AboutActionClickListener(this, 5));
      FragmentManager childFragmentManager = this.getChildFragmentManager();
      // Built on the child fragment manager, so any fragments the adapter manages are nested under
      // this fragment.
      CarouselPagerAdapter pagerAdapter = new CarouselPagerAdapter(childFragmentManager);
      this.binding.carousel.setPagerAdapter(pagerAdapter);
      // Initial focus goes to the secondary button, since on TV, focus decides which control a
      // remote press acts on.
      this.binding.secondaryButton.requestFocus();
   }
}
