/* Stand-in for Google Play services' vision (not served here): one decoded barcode. */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Only three format constants here; the library also defines QR_CODE, EAN_13 and others.
 */
public class Barcode {
    public static final int CODABAR = 8;
    public static final int ITF = 128;
    public static final int UPC_A = 512;

    public String rawValue;
    public byte[] rawBytes;
    public int format;
    public Point[] cornerPoints;

    public Rect getBoundingBox() {
        Rect box = new Rect(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[0].x, cornerPoints[0].y);
        for (Point point : cornerPoints) {
            box.union(point.x, point.y);
        }
        return box;
    }
}
