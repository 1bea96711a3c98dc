/*
 * Runs a camera2 camera for CameraPreview. The Builder stores the context, detector, facing,
 * autofocus mode and stream size. start opens the camera asynchronously on a new HandlerThread:
 * onCameraOpened and then the session's onConfigured finish the setup there, and each checks under
 * the object lock that stop or a later start has not replaced the reader or device meanwhile. stop
 * closes the session, device and reader and quits the thread, after which start can run again.
 */
package si.valviren.minventory.ui.camera2

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import java.io.IOException
import java.nio.ByteBuffer
import si.valviren.minventory.ui.camera.CameraPreview
import si.valviren.minventory.ui.camera.CameraSource

/**
 * Camera source for devices with camera2 support: the preview goes to the preview surface and an
 * ImageReader, whose luminance is handed to the detector on the camera's own thread.
 */
class Camera2Source : CameraPreview.Source {

    companion object {
        private const val TAG = "Camera2Source"
    }

    private lateinit var context: Context
    private lateinit var detector: Detector<*>
    private var facing = CameraSource.CAMERA_FACING_BACK
    private var focusMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
    /**
     * The ImageReader is made at this size, and start returns it as the preview size for the
     * overlay's scaling.
     */
    private var streamSize = Size(1920, 1080)
    private var thread: HandlerThread? = null
    private var device: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var reader: ImageReader? = null

    class Builder(context: Context, detector: Detector<*>) {
        /**
         * context and detector are lateinit, so a Camera2Source must get them from this Builder
         * before start or isCamera2Supported uses them.
         */
        private val source = Camera2Source().also {
            it.context = context
            it.detector = detector
        }

        fun setFacing(facing: Int) = apply { source.facing = facing }

        fun setFocusMode(mode: Int) = apply { source.focusMode = mode }

        fun setStreamSize(size: Size) = apply { source.streamSize = size }

        fun build() = source
    }

    /**
     * The camera facing this way is supported when camera2 drives it at more than the legacy level.
     */
    fun isCamera2Supported(context: Context): Boolean {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // No camera with the wanted facing counts as unsupported.
        val id = cameraId(manager) ?: return false
        val level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
        // A camera reporting no level is unsupported; any level other than LEGACY, EXTERNAL
        // included, passes.
        return level != null && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
    }

    private fun cameraId(manager: CameraManager): String? {
        // Any facing other than the old API's back constant maps to the camera2 front lens, and
        // external lenses are never matched.
        val lensFacing = if (facing == CameraSource.CAMERA_FACING_BACK) CameraCharacteristics.LENS_FACING_BACK
            else CameraCharacteristics.LENS_FACING_FRONT
        return manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == lensFacing
        }
    }

    @Synchronized
    @Throws(IOException::class)
    override fun start(holder: SurfaceHolder): Size {
        // A live thread marks the source as started, so repeated starts return the same size.
        if (thread != null) {
            return streamSize
        }
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val id = cameraId(manager) ?: throw IOException("No camera facing $facing")
        val cameraThread = HandlerThread(TAG).apply { start() }
        val handler = Handler(cameraThread.looper)
        // With maxImages 2 and acquireLatestImage, one image can be processed while a newer one
        // arrives; acquireLatestImage closes any older ones.
        val imageReader = ImageReader.newInstance(streamSize.width, streamSize.height, ImageFormat.YUV_420_888, 2)
        // acquireLatestImage can give null when nothing new is waiting, and the let then skips the
        // frame.
        imageReader.setOnImageAvailableListener({ it.acquireLatestImage()?.let { image ->
            val plane = image.planes[0]
            // Only plane 0 (the Y plane) is copied, row by row, dropping row padding. With width
            // 1920 and rowStride 2048, row 1 is read from offset 2048 into data offset 1920.
            val data = ByteArray(image.width * image.height)
            for (row in 0 until image.height) {
                plane.buffer.position(row * plane.rowStride)
                plane.buffer.get(data, row * image.width, image.width)
            }
            // Only luminance is wrapped under the NV21 tag, whose first width*height bytes are
            // that same plane.
            val frame = Frame.Builder().setImageData(ByteBuffer.wrap(data), image.width, image.height, ImageFormat.NV21).build()
            // The data is already copied, so the image goes back to the reader before detection
            // runs.
            image.close()
            detector.receiveFrame(frame)
        } }, handler)
        // Set before openCamera so onCameraOpened can tell whether its reader is still the current
        // one.
        thread = cameraThread
        reader = imageReader
        try {
            manager.openCamera(id, object : CameraDevice.StateCallback() {
                // These callbacks run on the camera thread through handler, not on the caller's
                // thread.
                override fun onOpened(camera: CameraDevice) = onCameraOpened(camera, holder.surface, imageReader, handler)

                // On disconnect or error only the device is closed. The fields keep their values,
                // so start returns early until stop is called.
                override fun onDisconnected(camera: CameraDevice) = camera.close()

                override fun onError(camera: CameraDevice, error: Int) {
                    Log.e(TAG, "start Camera $id error $error")
                    camera.close()
                }
            }, handler)
        } catch (e: Exception) {
            // Clears the thread and reader just set, so a later start can try again.
            stop()
            throw IOException("Could not open camera $id", e)
        }
        return streamSize
    }

    @Synchronized
    private fun onCameraOpened(camera: CameraDevice, preview: Surface?, imageReader: ImageReader, handler: Handler) {
        // A different reader means stop or a new start ran while the camera was opening, so this
        // device is closed unused.
        if (reader !== imageReader) {
            camera.close()
            return
        }
        device = camera
        // listOfNotNull drops a null preview surface, leaving the reader as the only output.
        camera.createCaptureSession(listOfNotNull(preview, imageReader.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(captureSession: CameraCaptureSession) {
                synchronized(this@Camera2Source) {
                    // The same check on the device: if stop ran during configuration, the new
                    // session is closed.
                    if (device !== camera) {
                        captureSession.close()
                        return
                    }
                    session = captureSession
                    // The repeating preview request targets both outputs and sets the chosen
                    // autofocus mode. It keeps frames flowing to the preview and the reader until
                    // the session closes.
                    val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                        preview?.let { addTarget(it) }
                        addTarget(imageReader.surface)
                        set(CaptureRequest.CONTROL_AF_MODE, focusMode)
                    }.build()
                    captureSession.setRepeatingRequest(request, null, handler)
                }
            }

            override fun onConfigureFailed(captureSession: CameraCaptureSession) {
                Log.e(TAG, "onCameraOpened Capture session could not be configured.")
            }
        }, handler)
    }

    @Synchronized
    override fun stop() {
        // The session is closed before its device, and the device before the reader it writes to.
        // quitSafely lets messages already due run before the thread ends.
        session?.close()
        device?.close()
        reader?.close()
        thread?.quitSafely()
        session = null
        device = null
        reader = null
        thread = null
    }
}
