/*
 * Gives typed access to the home layout's three text views, three buttons and image view. Both
 * inflate overloads end in bind, which looks up all seven children in a fixed order beneath the
 * root. It returns a binding only when every lookup succeeds, so callers can use each public field
 * without null checks. If any view is absent, bind throws instead, naming the first missing id.
 */
package si.valviren.minventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import si.valviren.minventory.R;

public final class FragmentHomeBinding implements ViewBinding {
   private final FrameLayout rootView;

   public final TextView inventUserLabel;

   public final TextView inventoryUser;

   public final Button logoutBtn;

   public final Button scanBtn;

   public final Button settingsBtn;

   public final ImageView userIcon;

   public final TextView version;

   private FragmentHomeBinding(FrameLayout rootView, TextView inventUserLabel, TextView inventoryUser, Button logoutBtn, Button scanBtn, Button settingsBtn, ImageView userIcon, TextView version) {
      this.rootView = rootView;
      this.inventUserLabel = inventUserLabel;
      this.inventoryUser = inventoryUser;
      this.logoutBtn = logoutBtn;
      this.scanBtn = scanBtn;
      this.settingsBtn = settingsBtn;
      this.userIcon = userIcon;
      this.version = version;
   }

   @NonNull
   public FrameLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
      // Uses no parent and no attachment, so the caller must place getRoot into a hierarchy
      // itself.
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // false keeps the inflater from attaching, so the manual addView below is the only attach; a
      // true attachToParent with a null parent cannot be handled there.
      View root = inflater.inflate(R.layout.fragment_home, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static FragmentHomeBinding bind(@NonNull View rootView) {
      // Each lookup runs only after the previous one succeeded, and id is reassigned before each
      // one. For example, if settings_btn is absent, id is left at R.id.settings_btn and the
      // user_icon and version lookups never run.
      int id = R.id.invent_user_label;
      TextView inventUserLabel = (TextView)rootView.findViewById(id);
      if (inventUserLabel != null) {
         id = R.id.inventory_user;
         TextView inventoryUser = (TextView)rootView.findViewById(id);
         if (inventoryUser != null) {
            id = R.id.logout_btn;
            Button logoutBtn = (Button)rootView.findViewById(id);
            if (logoutBtn != null) {
               id = R.id.scan_btn;
               Button scanBtn = (Button)rootView.findViewById(id);
               if (scanBtn != null) {
                  id = R.id.settings_btn;
                  Button settingsBtn = (Button)rootView.findViewById(id);
                  if (settingsBtn != null) {
                     id = R.id.user_icon;
                     ImageView userIcon = (ImageView)rootView.findViewById(id);
                     if (userIcon != null) {
                        id = R.id.version;
                        TextView version = (TextView)rootView.findViewById(id);
                        if (version != null) {
                           // The root must be a FrameLayout for this cast to hold; the children
                           // may be nested at any depth.
                           return new FragmentHomeBinding((FrameLayout)rootView, inventUserLabel, inventoryUser, logoutBtn, scanBtn, settingsBtn, userIcon, version);
                        }
                     }
                  }
               }
            }
         }
      }

      // Only failed lookups fall through to here, and id still names the view that could not be
      // found.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
