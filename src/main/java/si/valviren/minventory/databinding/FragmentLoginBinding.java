/*
 * Gives typed access to the login layout's three text inputs, its button, checkbox and text view.
 * The inflate overloads create the layout and pass its root to bind. bind looks up the six
 * children by id in a fixed order and returns a binding only when every one is present. Otherwise
 * it throws, naming the first absent id, so a returned binding's fields are never null.
 */
package si.valviren.minventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import si.valviren.minventory.R;

public final class FragmentLoginBinding implements ViewBinding {
   private final FrameLayout rootView;

   public final TextInputEditText acronymInput;

   public final Button btnInvenLogin;

   public final CheckBox chkBoxRemember;

   public final TextView environment;

   public final TextInputEditText passwordInput;

   public final TextInputEditText userInput;

   private FragmentLoginBinding(FrameLayout rootView, TextInputEditText acronymInput, Button btnInvenLogin, CheckBox chkBoxRemember, TextView environment, TextInputEditText passwordInput, TextInputEditText userInput) {
      this.rootView = rootView;
      this.acronymInput = acronymInput;
      this.btnInvenLogin = btnInvenLogin;
      this.chkBoxRemember = chkBoxRemember;
      this.environment = environment;
      this.passwordInput = passwordInput;
      this.userInput = userInput;
   }

   @NonNull
   public FrameLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
      // Uses no parent and no attachment, so the caller must place getRoot into a hierarchy
      // itself.
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // false keeps the inflater from attaching, so the manual addView below is the only attach; a
      // true attachToParent needs a non-null parent there.
      View root = inflater.inflate(R.layout.fragment_login, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static FragmentLoginBinding bind(@NonNull View rootView) {
      // id tracks the id currently being searched, so the exception names the first missing view.
      // For example, if password_input is absent, id stays at R.id.password_input and user_input
      // is never searched.
      int id = R.id.acronym_input;
      TextInputEditText acronymInput = (TextInputEditText)rootView.findViewById(id);
      if (acronymInput != null) {
         id = R.id.btn_inven_login;
         Button btnInvenLogin = (Button)rootView.findViewById(id);
         if (btnInvenLogin != null) {
            id = R.id.chk_box_remember;
            CheckBox chkBoxRemember = (CheckBox)rootView.findViewById(id);
            if (chkBoxRemember != null) {
               id = R.id.environment;
               TextView environment = (TextView)rootView.findViewById(id);
               if (environment != null) {
                  id = R.id.password_input;
                  TextInputEditText passwordInput = (TextInputEditText)rootView.findViewById(id);
                  if (passwordInput != null) {
                     id = R.id.user_input;
                     TextInputEditText userInput = (TextInputEditText)rootView.findViewById(id);
                     if (userInput != null) {
                        // This cast requires the layout's root to be a FrameLayout; the six
                        // children can be nested anywhere beneath it.
                        return new FragmentLoginBinding((FrameLayout)rootView, acronymInput, btnInvenLogin, chkBoxRemember, environment, passwordInput, userInput);
                     }
                  }
               }
            }
         }
      }

      // Only a failed lookup reaches here; getResourceName converts id into its readable resource
      // name for the exception text.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
