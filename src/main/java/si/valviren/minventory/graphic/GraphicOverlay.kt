package si.valviren.minventory.graphic

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.View

/**
 * View over the camera preview that shows where the detected barcodes are. Boxes are given in
 * preview coordinates and scaled to the size of this view.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val boxes = HashMap<Any, Rect>()
    private var previewSize: Size? = null
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.GREEN
    }

    fun setPreviewSize(size: Size) {
        previewSize = size
        postInvalidate()
    }

    /**
     * Shows the box of the item [key], or removes it when [box] is null.
     */
    fun setBox(key: Any, box: Rect?) {
        synchronized(boxes) {
            if (box == null) boxes.remove(key) else boxes[key] = box
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = previewSize ?: return
        val scaleX = width.toFloat() / size.width
        val scaleY = height.toFloat() / size.height
        synchronized(boxes) {
            for (box in boxes.values) {
                canvas.drawRect(box.left * scaleX, box.top * scaleY, box.right * scaleX, box.bottom * scaleY, paint)
            }
        }
    }
}
