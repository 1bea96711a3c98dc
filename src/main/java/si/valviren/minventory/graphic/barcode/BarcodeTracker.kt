package si.valviren.minventory.graphic.barcode

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import si.valviren.minventory.graphic.GraphicOverlay

/**
 * Follows one barcode: tells the listener when it is first seen and keeps its box on the overlay
 * while it stays in view.
 */
class BarcodeTracker(private val overlay: GraphicOverlay,
                     private val listener: BarcodeUpdateListener) : Tracker<Barcode>() {

    interface BarcodeUpdateListener {
        fun onBarcodeDetected(barcode: Barcode)
    }

    override fun onNewItem(id: Int, item: Barcode) {
        overlay.setBox(this, item.boundingBox)
        listener.onBarcodeDetected(item)
    }

    override fun onUpdate(detections: Detector.Detections<Barcode>, item: Barcode) {
        overlay.setBox(this, item.boundingBox)
    }

    override fun onMissing(detections: Detector.Detections<Barcode>) {
        overlay.setBox(this, null)
    }

    override fun onDone() {
        overlay.setBox(this, null)
    }
}
