/*
 * Exercises ScannerActivity opened from a logged-in home screen. Barcodes arrive through
 * onBarcodeDetected or as synthetic camera frames, and typed numbers through the inventory and
 * serial dialogs. Each answer is read back from the snackbar text, and private fields such as
 * cameraSource, camera2Source and token are read or replaced with ReflectionHelpers. Tests that
 * change CobissServer.shared reset it in finally.
 */
package si.valviren.minventory

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaPlayer
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.gms.vision.barcode.Barcode
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers.getField
import org.robolectric.util.ReflectionHelpers.setField
import si.valviren.minventory.ui.camera.CameraPreview
import stubs.CobissServer
import stubs.Start

@RunWith(RobolectricTestRunner::class)
class ScannerActivityTest {
    /** Logs in and opens the scanner from home, with the camera permission when [camera]. */
    private fun open(camera: Boolean = false, extras: Intent.() -> Unit = {}): ActivityController<ScannerActivity> {
        val main = Start.launch().get()
        main.logIn()
        // Granted before the scan button is pressed, so the permission is already there when the
        // scanner is created.
        if (camera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        main.findViewById<View>(R.id.scan_btn).performClick()
        // apply(extras) lets a test add or override extras on the started intent before setup runs
        // create, start and resume.
        return Robolectric.buildActivity(ScannerActivity::class.java, shadowOf(main).nextStartedActivity.apply(extras)).setup()
    }

    /**
     * Returns an empty string while no snackbar exists, so polling works before the first answer
     * appears.
     */
    private fun ScannerActivity.snackbar() = findViewById<TextView>(R.id.snackbar_text)?.text?.toString().orEmpty()

    private fun ScannerActivity.waitForSnackbar(text: String): String {
        waitFor { snackbar().contains(text) }
        return snackbar()
    }

    private fun barcode(value: String, format: Int = 0) = Barcode().also {
        it.rawValue = value
        it.rawBytes = value.toByteArray()
        it.format = format
        it.cornerPoints = arrayOf(Point())
    }

    /** What a barcode of [value] and [format] shows when the detector reports it. */
    private fun ScannerActivity.detect(value: String, format: Int = 0, expect: String): String {
        onBarcodeDetected(barcode(value, format))
        System.gc() // as on a phone while the previous answer's snackbar hides
        return waitForSnackbar(expect)
    }

    private fun ScannerActivity.surfaceCreated() {
        // CameraPreview adds its SurfaceView as its first child; calling every callback's
        // surfaceCreated marks the surface available and starts the source the scanner already
        // handed the preview.
        val holder = shadowOf(findViewById<CameraPreview>(R.id.preview).getChildAt(0) as SurfaceView).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
    }

    /** Shows the camera a Code 128 barcode of [value], frame after frame, until [expect] is shown. */
    private fun ScannerActivity.showCamera(value: String, expect: String): String {
        waitFor {
            getField<Camera?>(getField<Any>(this, "cameraSource"), "camera")?.let { camera ->
                val size = camera.parameters.previewSize
                // The code spans the full preview width and half its height; with a 640x480
                // preview, for example, it is 640x240 and lands in rows 120 to 359 of the
                // luminance plane.
                val code = MultiFormatWriter().encode(value, BarcodeFormat.CODE_128, size.width, size.height / 2)
                // An NV21 frame holds width*height luminance bytes plus half as many chroma bytes,
                // 460800 for 640x480; 128 makes everything outside the code mid-grey.
                val nv21 = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
                for (y in 0 until code.height) for (x in 0 until code.width) {
                    // Set modules become 0 (black) and the rest 255 (white); shifting each row
                    // down by a quarter of the height centres the code vertically.
                    nv21[(y + size.height / 4) * size.width + x] = if (code[x, y]) 0 else 255.toByte()
                }
                // Sends the frame to whatever preview callback is set on the camera, as a real
                // preview frame would be.
                shadowOf(camera).invokePreviewCallback(nv21)
            }
            snackbar().contains(expect)
        }
        return snackbar()
    }

    @Test
    fun cameraFramesAreScannedSentAndAnswered() {
        // Registers one back-facing legacy camera, so there is a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val players = CopyOnWriteArrayList<MediaPlayer>()
        // Collects every MediaPlayer the scanner creates, so the test can count those not yet
        // released.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val scanner = open(camera = true).get()
        scanner.surfaceCreated()
        assertTrue(scanner.showCamera("050012345", "Na klancu").startsWith("Scanned number: 050012345\nStatus:"))
        scanner.showCamera("050012346", "Martin Krpan")
        // 050012345 again, after a different number, is answered as already scanned.
        scanner.showCamera("050012345", "Already scanned: Na klancu")
        // A number the service does not know ends in the error text.
        assertTrue(scanner.showCamera("999", "999").endsWith(scanner.getString(R.string.error_text)))
        // The error sound and the last answer's sound; the earlier answers' players are released
        assertEquals(2, players.count { shadowOf(it).state != ShadowMediaPlayer.State.END })
    }

    @Test
    fun camera2IsOpenedAndClosedThroughThePreview() {
        // One back-facing camera2 device with full hardware support, registered as "0", makes the
        // scanner use camera2Source and leave cameraSource null.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        shadowOf(manager).addCamera("0", characteristics)
        val controller = open(camera = true)
        val scanner = controller.get()
        scanner.surfaceCreated()
        val source = getField<Any>(scanner, "camera2Source")
        assertNull(getField<Any>(scanner, "cameraSource"))
        // The session opens asynchronously, so the test waits for it before pausing.
        waitFor { getField<Any?>(source, "session") != null }
        controller.pause()
        assertNull(getField<Any?>(source, "device"))
    }

    /** Types [text] into the dialog [tag] once it shows, and presses OK. */
    private fun ScannerActivity.answer(tag: String, input: Int, text: String) {
        // Looked up on each call because the fragment and its dialog appear only after the click
        // is processed.
        val dialog = { (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog as androidx.appcompat.app.AlertDialog? }
        waitFor { dialog()?.isShowing == true }
        dialog()!!.findViewById<EditText>(input)!!.setText(text)
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun typedNumberIsSentAndIllegalOnesAreRefused() {
        val scanner = open().get()
        // A legal number gets the service's status, while 12#4 is refused with the illegal-number
        // text.
        for ((number, expect) in listOf("050012347" to "On loan: Cvetje v jeseni", "12#4" to scanner.getString(R.string.illegal_invent_numb))) {
            scanner.findViewById<View>(R.id.ser_numb_dialog).performClick()
            scanner.answer("InventoryDialogFragment", R.id.invent_numb_input, number)
            assertEquals("Scanned number: $number\nStatus: $expect", scanner.waitForSnackbar(expect))
        }
        // A number the service refuses to answer shows an error, not the answer before it
        setField(scanner, "token", "not a token")
        scanner.onInventDialogOKClick("050012345")
        assertEquals("Scanned number: 050012345\nStatus: " + scanner.getString(R.string.error_text),
            scanner.waitForSnackbar("050012345"))
    }

    @Test
    fun aNumberTypedWhileAScanIsAnsweredWaitsForItsTurn() {
        val scanner = open().get()
        // Holds each scan answer back so the typed number arrives while the scan is still pending.
        CobissServer.shared.scanDelay = 1000
        try {
            // Runs the scan off the test thread so the dialog can be opened while it is pending.
            val detector = thread(isDaemon = true) { scanner.onBarcodeDetected(barcode("050012347")) }
            // Gives the scan a head start so it is in flight before the number is typed.
            Thread.sleep(200)
            scanner.findViewById<View>(R.id.ser_numb_dialog).performClick()
            scanner.answer("InventoryDialogFragment", R.id.invent_numb_input, "01234567890")
            assertTrue(scanner.waitForSnackbar("Kekec").startsWith("Scanned number: 01234567890\n"))
            detector.join(10_000)
            // The scan thread must also finish within 10 s, so neither request blocks the other
            // for good.
            assertFalse(detector.isAlive)
        } finally {
            CobissServer.shared.scanDelay = 0
        }
    }

    @Test
    fun severalVolumesAskForTheSerialAndUnrecordedHoldingsWarn() {
        val scanner = open().get()
        scanner.findViewById<View>(R.id.ser_numb_dialog).performClick()
        scanner.answer("InventoryDialogFragment", R.id.invent_numb_input, "050012349")
        // 050012349 brings the serial dialog, and its answer is joined to the number with a comma.
        scanner.answer("SerialDialogFragment", R.id.serial_numb_input, "2")
        assertTrue(scanner.waitForSnackbar("Zbrana dela").startsWith("Scanned number: 050012349,2\n"))
        scanner.detect("050012348", expect = "Holding 050012348 is unrecorded")
        // An unrecorded holding only warns; no serial dialog opens.
        assertNull(scanner.supportFragmentManager.findFragmentByTag("SerialDialogFragment"))
    }

    @Test
    fun cameraPermissionIsAskedAgainWithItsReasonAndRefusalClosesTheScanner() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val scanner = open().get()
        assertEquals(scanner.getString(R.string.cam_perm_text), scanner.waitForSnackbar(scanner.getString(R.string.cam_perm_text)))
        scanner.findViewById<View>(R.id.snackbar_action).performClick()
        assertEquals(100, shadowOf(scanner).lastRequestedPermission.requestCode)
        // A refusal brings an alert with the same reason, and its OK button finishes the scanner.
        scanner.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(scanner.getString(R.string.cam_perm_text), shadowOf(alert).message)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { scanner.isFinishing }
    }

    @Test
    fun backClosesTheScanner() {
        val scanner = open().get()
        scanner.onBackPressed()
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun scannedCodesAreDecodedAndSlashIsSentAsDollars() {
        val scanner = open().get()
        // The snackbar shows the decoded form of the raw value, and the service answers it with
        // Pesmi.
        assertTrue(scanner.detect("bRaFbOaPcO1HHJJNN", expect = "Pesmi").startsWith("Scanned number: ŽĆ_Đ/1čšž\n"))
    }

    @Test
    fun controlCharactersGoOnlyWithTheirSettingAndUpcALosesItsCheckDigit() {
        val on = open { putExtra("codabar", true); putExtra("itf", true) }.get()
        // With the settings on, A050012345B is answered like 050012345 (Na klancu), and 0500123461
        // like 050012346 (Martin Krpan), so the extra characters are dropped before sending.
        on.detect("A050012345B", Barcode.CODABAR, "Na klancu")
        on.detect("0500123461", Barcode.ITF, "Martin Krpan")
        // The 12-digit UPC-A value loses its check digit and goes out as 01234567890, the number
        // another test types to get Kekec.
        on.detect("012345678905", Barcode.UPC_A, "Kekec")
        val off = open().get()
        // With the settings off, both values go out unchanged and get the error text.
        off.detect("A050012345B", Barcode.CODABAR, "A050012345B\nStatus: " + off.getString(R.string.error_text))
        off.detect("0500123461", Barcode.ITF, "0500123461\nStatus: " + off.getString(R.string.error_text))
    }

    @Test
    fun theSameCodeTwiceInARowIsSentOnce() {
        val scanner = open().get()
        scanner.detect("050012347", expect = "On loan")
        // Clears the shown answer so a second send would show up; the snackbar stays empty.
        scanner.findViewById<TextView>(R.id.snackbar_text).text = ""
        scanner.onBarcodeDetected(barcode("050012347"))
        assertEquals("", scanner.snackbar())
    }

    @Test
    fun serialDialogRefusesAnEmptyNumberAndIllegalSerials() {
        val scanner = open().get()
        // An empty number gets the incorrect-number text, 1# gets the illegal-serial text, and a
        // serial with a leading comma is joined once, as 050012349,3.
        scanner.onSerialDialogOKClick("", "1")
        scanner.waitForSnackbar(scanner.getString(R.string.incorrect_invent_numb))
        scanner.onSerialDialogOKClick("050012349", "1#")
        scanner.waitForSnackbar(scanner.getString(R.string.illegal_serial_numb))
        scanner.onSerialDialogOKClick("050012349", ",3")
        scanner.waitForSnackbar("050012349,3\nStatus: ")
    }
}
