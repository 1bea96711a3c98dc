/*
 * Gives typed access to the scanner layout's overlay, image, camera preview, root layout and
 * button. Either inflate overload creates the layout and passes its root to bind. bind finds each
 * required child by id and builds the binding only if all are found; otherwise it throws, naming
 * the first missing id.
 */
package si.valviren.minventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import si.valviren.minventory.R;
import si.valviren.minventory.graphic.GraphicOverlay;
import si.valviren.minventory.ui.camera.CameraPreview;

public final class ActivityScannerBinding implements ViewBinding {
   private final RelativeLayout rootView;

   public final GraphicOverlay graphicOverlay;

   public final ImageView imageView2;

   public final CameraPreview preview;

   public final RelativeLayout scanLayout;

   public final Button serNumbDialog;

   private ActivityScannerBinding(RelativeLayout rootView, GraphicOverlay graphicOverlay, ImageView imageView2, CameraPreview preview, RelativeLayout scanLayout, Button serNumbDialog) {
      this.rootView = rootView;
      this.graphicOverlay = graphicOverlay;
      this.imageView2 = imageView2;
      this.preview = preview;
      this.scanLayout = scanLayout;
      this.serNumbDialog = serNumbDialog;
   }

   @NonNull
   public RelativeLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Passing false lets the inflater use parent only for layout parameters, because attaching
      // is done by hand below; a true attachToParent therefore needs a non-null parent.
      View root = inflater.inflate(R.layout.activity_scanner, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ActivityScannerBinding bind(@NonNull View rootView) {
      // id always holds the last id searched, so a failure names the first absent view; for
      // example, if imageView2 is missing the chain stops there with id equal to R.id.imageView2.
      int id = R.id.graphicOverlay;
      GraphicOverlay graphicOverlay = (GraphicOverlay)rootView.findViewById(id);
      if (graphicOverlay != null) {
         id = R.id.imageView2;
         ImageView imageView2 = (ImageView)rootView.findViewById(id);
         if (imageView2 != null) {
            id = R.id.preview;
            CameraPreview preview = (CameraPreview)rootView.findViewById(id);
            if (preview != null) {
               // The root itself serves as scanLayout, so this step needs no lookup and cannot
               // fail, but the cast requires the layout's root to be a RelativeLayout.
               RelativeLayout scanLayout = (RelativeLayout)rootView;
               id = R.id.ser_numb_dialog;
               Button serNumbDialog = (Button)rootView.findViewById(id);
               if (serNumbDialog != null) {
                  return new ActivityScannerBinding((RelativeLayout)rootView, graphicOverlay, imageView2, preview, scanLayout, serNumbDialog);
               }
            }
         }
      }

      // Reached only when a lookup returned null; getResourceName turns the numeric id into its
      // package:type/entry name for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
