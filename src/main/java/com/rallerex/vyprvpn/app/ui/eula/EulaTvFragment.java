/*
 * Shows a TV screen with a title, a body text and an image bitmap. The view binding lives from
 * onCreateView until onDestroyView, and onViewCreated fills the three views while it exists.
 */
package com.rallerex.vyprvpn.app.ui.eula;

import bitmaps.BitmapGenerator;

import eulabinding.EulaTvBinding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallerex.vyprvpn.app.R;

public final class EulaTvFragment extends Hilt_EulaTvFragment {
   /**
    * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment
    * has a view; any read outside that window must check for null.
    */
   public EulaTvBinding binding;

   public EulaTvFragment() {
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Passing false leaves adding the root to the container to the fragment manager.
      this.binding = EulaTvBinding.inflate(inflater, container, false);
      LinearLayout root = (LinearLayout) this.binding.getRoot();
      return root;
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      // Clearing the binding drops the view references once the view is gone, while the fragment
      // object itself may live on.
      this.binding = null;
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Each read of the field is re-checked, and a missing binding raises
      // IllegalArgumentException rather than a later NullPointerException.
      EulaTvBinding binding = this.binding;
      if (binding == null) {
         throw new IllegalArgumentException("Required value was null.");
      }
      ((TextView) binding.title).setText(R.string.eula);
      binding = this.binding;
      if (binding == null) {
         throw new IllegalArgumentException("Required value was null.");
      }
      ((TextView) binding.body).setText(2132082928);
      // The bitmap's pixel size comes from a dimension resource and its colour from a colour
      // resource; requireContext throws if the fragment is not attached.
      Bitmap bitmap = BitmapGenerator.generate("https://www.company.example/terms", this.getResources().getDimensionPixelSize(2131166321),
         ContextCompat.getColor(this.requireContext(), 2131100581));
      binding = this.binding;
      if (binding == null) {
         throw new IllegalArgumentException("Required value was null.");
      }
      ((ImageView) binding.image).setImageBitmap(bitmap);
   }
}
