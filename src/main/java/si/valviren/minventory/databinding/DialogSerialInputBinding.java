/*
 * Gives typed access to the single text field of the serial-number input layout. The inflate
 * overloads create the layout and pass its root to bind. bind finds the field by id and wraps it
 * with the root, or throws with the id's resource name when the field is absent.
 */
package si.valviren.minventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import si.valviren.minventory.R;

public final class DialogSerialInputBinding implements ViewBinding {
   private final RelativeLayout rootView;

   public final TextInputEditText serialNumbInput;

   private DialogSerialInputBinding(RelativeLayout rootView, TextInputEditText serialNumbInput) {
      this.rootView = rootView;
      this.serialNumbInput = serialNumbInput;
   }

   @NonNull
   public RelativeLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static DialogSerialInputBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static DialogSerialInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Attaching is done by hand below rather than by the inflater, so a true attachToParent
      // needs a non-null parent.
      View root = inflater.inflate(R.layout.dialog_serial_input, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static DialogSerialInputBinding bind(@NonNull View rootView) {
      int id = R.id.serial_numb_input;
      TextInputEditText serialNumbInput = (TextInputEditText)rootView.findViewById(id);
      if (serialNumbInput != null) {
         // The cast requires the layout's root to be a RelativeLayout; the field may sit anywhere
         // beneath it.
         return new DialogSerialInputBinding((RelativeLayout)rootView, serialNumbInput);
      } else {
         String missingId = rootView.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
   }
}
