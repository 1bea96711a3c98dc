package si.valviren.minventory.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import java.io.IOException
import si.valviren.minventory.graphic.GraphicOverlay

/**
 * Shows the camera preview. The camera source is started once the preview surface exists, and
 * the overlay is told the size of the preview.
 */
class CameraPreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), SurfaceHolder.Callback {

    /**
     * A camera that shows its preview on a surface and hands its frames to a detector.
     */
    interface Source {
        /** Starts the camera, if it is not running, and returns the size of its preview. */
        @Throws(IOException::class)
        fun start(holder: SurfaceHolder): Size

        fun stop()
    }

    companion object {
        private const val TAG = "CameraPreview"
    }

    private val surfaceView = SurfaceView(context)
    private var source: Source? = null
    private var overlay: GraphicOverlay? = null
    private var surfaceAvailable = false

    init {
        surfaceView.holder.addCallback(this)
        addView(surfaceView)
    }

    @Synchronized
    @Throws(IOException::class)
    fun start(source: Source?, overlay: GraphicOverlay) {
        this.source = source
        this.overlay = overlay
        startIfReady()
    }

    @Synchronized
    fun stop() {
        source?.stop()
    }

    private fun startIfReady() {
        val camera = source ?: return
        if (surfaceAvailable) {
            overlay?.setPreviewSize(camera.start(surfaceView.holder))
        }
    }

    @Synchronized
    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceAvailable = true
        try {
            startIfReady()
        } catch (e: IOException) {
            Log.e(TAG, "surfaceCreated Could not start the camera source.", e)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    @Synchronized
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceAvailable = false
        stop()
    }
}
