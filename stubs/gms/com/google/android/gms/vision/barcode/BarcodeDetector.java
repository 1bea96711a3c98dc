/* Stand-in for Google Play services' vision (not served here): decodes the frame's luminance with ZXing. */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class BarcodeDetector extends Detector<Barcode> {
    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector() {
        // Codabar's start and stop characters are part of the value, as a scanner reads them.
        reader.setHints(Collections.singletonMap(DecodeHintType.RETURN_CODABAR_START_END, Boolean.TRUE));
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(
                frame.getGrayscaleImageData().array(), width, height, 0, 0, width, height, false);
        try {
            // Only one barcode per frame is decoded here, unlike the Play services detector, which
            // can report several barcodes in a frame.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(luminance)));
            Barcode barcode = new Barcode();
            barcode.rawValue = result.getText();
            barcode.rawBytes = result.getText().getBytes(StandardCharsets.UTF_8);
            barcode.format = format(result);
            ResultPoint[] points = result.getResultPoints();
            barcode.cornerPoints = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                barcode.cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            barcodes.put(barcode.rawValue.hashCode(), barcode);
        } catch (ReaderException e) {
            // No barcode in this frame.
        } finally {
            reader.reset();
        }
        return barcodes;
    }

    /**
     * Only Codabar, ITF and UPC-A get a format here; any other gives 0, whereas Play services
     * reports each barcode's actual format.
     */
    private static int format(Result result) {
        switch (result.getBarcodeFormat()) {
            case CODABAR:
                return Barcode.CODABAR;
            case ITF:
                return Barcode.ITF;
            case UPC_A:
                return Barcode.UPC_A;
            default:
                return 0;
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
