/*
 * Supplies a navigation directions object for the login action id, carrying no arguments.
 */
package si.valviren.minventory;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class HomeFragmentDirections {
   private HomeFragmentDirections() {
   }

   public static NavDirections loginAction() {
      return new ActionOnlyNavDirections(R.id.login_action);
   }
}
