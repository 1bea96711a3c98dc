/*
 * View binding for the activity_settings layout, whose root view is itself a FrameLayout, so
 * getRoot and the settings field return the same view. The inflate methods build the view tree
 * from that layout and wrap it through bind, which only casts the given root.
 */
package si.valviren.minventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import si.valviren.minventory.R;

public final class ActivitySettingsBinding implements ViewBinding {
   private final FrameLayout rootView;

   public final FrameLayout settings;

   private ActivitySettingsBinding(FrameLayout rootView, FrameLayout settings) {
      this.rootView = rootView;
      this.settings = settings;
   }

   @NonNull
   public FrameLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflating with attach false and adding the view afterwards keeps the inflated root in hand
      // for bind; passing true would make inflate return the parent instead.
      View root = inflater.inflate(R.layout.activity_settings, parent, false);
      if (attachToParent) {
         // When attachToParent is true the parent must not be null, or this throws.
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ActivitySettingsBinding bind(@NonNull View rootView) {
      // The cast throws ClassCastException if the given root is not a FrameLayout.
      FrameLayout settings = (FrameLayout)rootView;
      return new ActivitySettingsBinding((FrameLayout)rootView, settings);
   }
}
