/*
 * Drives the old android.hardware.Camera for CameraPreview. The Builder sets the wanted facing,
 * focus mode, preview size and frame rate on a source that is not yet open. start then opens the
 * first camera with that facing, picks the closest supported size and fps range, and starts the
 * preview on the given surface with an NV21 frame callback. start and stop are synchronized, and
 * stop releases everything so that start can open the camera again.
 */
package si.valviren.minventory.ui.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.util.Size
import android.view.SurfaceHolder
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * Camera source for devices without full camera2 support (android.hardware.Camera). Each preview
 * frame is handed to the detector on a thread of its own; frames that come while it is busy are
 * dropped. It can be stopped from that thread and started again.
 */
class CameraSource private constructor(private val detector: Detector<*>) : CameraPreview.Source {

    companion object {
        const val CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK
    }

    private var facing = CAMERA_FACING_BACK
    private var focusMode: String? = null
    /**
     * These are targets only: start uses the closest preview size and fps range the camera
     * supports.
     */
    private var requestedWidth = 1024
    private var requestedHeight = 768
    private var requestedFps = 30f
    private var camera: Camera? = null
    private var frameThread: ExecutorService? = null
    private var previewSize = Size(0, 0)
    private val busy = AtomicBoolean(false)

    class Builder(context: Context, detector: Detector<*>) {
        private val source = CameraSource(detector)

        fun setFacing(facing: Int) = apply { source.facing = facing }

        fun setFocusMode(mode: String) = apply { source.focusMode = mode }

        fun setRequestedPreviewSize(width: Int, height: Int) = apply {
            source.requestedWidth = width
            source.requestedHeight = height
        }

        fun setRequestedFps(fps: Float) = apply { source.requestedFps = fps }

        fun build() = source
    }

    @Synchronized
    @Throws(IOException::class)
    override fun start(holder: SurfaceHolder): Size {
        // While a camera is open, repeated starts reuse it and return the same size.
        if (camera != null) {
            return previewSize
        }
        val info = Camera.CameraInfo()
        // getCameraInfo fills the shared info object for each id in turn. The first id whose
        // facing matches is used, and no match gives an IOException.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == facing
        } ?: throw IOException("No camera facing $facing")
        val cam = Camera.open(id)
        val params = cam.parameters
        // Nearest size by summed distance. For the default 1024x768, a 1280x720 size scores
        // 256+48=304 and 800x600 scores 224+168=392, so 1280x720 wins. An empty list falls back to
        // the current preview size.
        val size = params.supportedPreviewSizes.minByOrNull {
            abs(it.width - requestedWidth) + abs(it.height - requestedHeight)
        } ?: params.previewSize
        params.setPreviewSize(size.width, size.height)
        // Camera fps ranges are in thousandths of a frame per second, so 30f becomes 30000.
        // Against that, [15000,30000] scores 15000 and [30000,30000] scores 0. When no ranges are
        // listed, the rate is left as it is.
        val fps = (requestedFps * 1000).toInt()
        params.supportedPreviewFpsRange?.minByOrNull { abs(it[0] - fps) + abs(it[1] - fps) }?.let {
            params.setPreviewFpsRange(it[0], it[1])
        }
        // A null or unsupported focus mode leaves the camera's default.
        if (params.supportedFocusModes?.contains(focusMode) == true) {
            params.focusMode = focusMode
        }
        params.previewFormat = ImageFormat.NV21
        cam.parameters = params
        // These are copied into locals so the frame callback builds each Frame with this camera's
        // size.
        val width = size.width
        val height = size.height
        val thread = Executors.newSingleThreadExecutor()
        cam.setPreviewCallback { data, _ ->
            if (busy.compareAndSet(false, true)) {
                thread.execute {
                    try {
                        detector.receiveFrame(Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21).build())
                    } finally {
                        // Clearing the flag in finally means a detector exception does not block
                        // all later frames.
                        busy.set(false)
                    }
                }
            }
        }
        cam.setPreviewDisplay(holder)
        cam.startPreview()
        // camera becomes non-null only here, and that is what makes later starts return early.
        camera = cam
        frameThread = thread
        previewSize = Size(width, height)
        return previewSize
    }

    @Synchronized
    override fun stop() {
        // The callback is cleared first so no new frames are queued. A frame already handed to the
        // executor still runs, since shutdown lets submitted tasks finish.
        camera?.run {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        frameThread?.shutdown()
        frameThread = null
    }
}
