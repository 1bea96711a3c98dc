/*
 * Gives the vision MultiProcessor a fresh BarcodeTracker for each barcode it tracks, all sharing
 * one overlay and one listener.
 */
package si.valviren.minventory.graphic.barcode

import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import si.valviren.minventory.graphic.GraphicOverlay

/**
 * Makes a BarcodeTracker for each new barcode.
 */
class BarcodeTrackerFactory(private val overlay: GraphicOverlay,
                            private val listener: BarcodeTracker.BarcodeUpdateListener) : MultiProcessor.Factory<Barcode> {

    /**
     * The barcode argument is ignored; each tracker gets its items through its callbacks.
     */
    override fun create(barcode: Barcode): Tracker<Barcode> = BarcodeTracker(overlay, listener)
}
