/*
 * Copies the acronym and userName strings from a navigation Bundle into a holder that only
 * fromBundle can fill, since the constructor is private; a missing key reads as null. The keys
 * match the bundle MainActivity.inventoryLogin sends to home.
 */
package si.valviren.minventory;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HomeFragmentArgs {
   private String acronym;

   private String userName;

   private HomeFragmentArgs() {
   }

   @NonNull
   public static HomeFragmentArgs fromBundle(@NonNull Bundle bundle) {
      HomeFragmentArgs args = new HomeFragmentArgs();
      bundle.setClassLoader(HomeFragmentArgs.class.getClassLoader());
      args.acronym = bundle.getString("acronym");
      args.userName = bundle.getString("userName");
      return args;
   }

   @Nullable
   public String getAcronym() {
      return this.acronym;
   }

   @Nullable
   public String getUserName() {
      return this.userName;
   }
}
