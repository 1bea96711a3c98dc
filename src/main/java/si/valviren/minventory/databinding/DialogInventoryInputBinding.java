/*
 * Gives typed access to the single text field of the inventory-number input layout. The inflate
 * overloads create the layout and pass its root to bind. bind finds the field by id and wraps it
 * with the root, or throws with the id's resource name when the field is absent.
 */
package si.valviren.minventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import si.valviren.minventory.R;

public final class DialogInventoryInputBinding implements ViewBinding {
   private final FrameLayout rootView;

   public final TextInputEditText inventNumbInput;

   private DialogInventoryInputBinding(FrameLayout rootView, TextInputEditText inventNumbInput) {
      this.rootView = rootView;
      this.inventNumbInput = inventNumbInput;
   }

   @NonNull
   public FrameLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static DialogInventoryInputBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static DialogInventoryInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Attaching is done by hand below rather than by the inflater, so a true attachToParent
      // needs a non-null parent.
      View root = inflater.inflate(R.layout.dialog_inventory_input, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static DialogInventoryInputBinding bind(@NonNull View rootView) {
      int id = R.id.invent_numb_input;
      TextInputEditText inventNumbInput = (TextInputEditText)rootView.findViewById(id);
      if (inventNumbInput != null) {
         // The cast requires the layout's root to be a FrameLayout; the field may sit anywhere
         // beneath it.
         return new DialogInventoryInputBinding((FrameLayout)rootView, inventNumbInput);
      } else {
         String missingId = rootView.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
   }
}
