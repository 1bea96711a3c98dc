package si.valviren.minventory

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import si.valviren.minventory.databinding.ActivityScannerBinding
import si.valviren.minventory.graphic.GraphicOverlay
import si.valviren.minventory.graphic.barcode.BarcodeTracker
import si.valviren.minventory.graphic.barcode.BarcodeTrackerFactory
import si.valviren.minventory.ui.camera.CameraPreview
import si.valviren.minventory.ui.camera.CameraSource
import si.valviren.minventory.ui.camera2.Camera2Source

class ScannerActivity : AppCompatActivity(), InventoryDialogFragment.InventoryDialogListener,
                        SerialDialogFragment.SerialDialogListener, BarcodeTracker.BarcodeUpdateListener{

    private lateinit var cameraPreview: CameraPreview
    private lateinit var graphOverlay: GraphicOverlay
    private var cameraSource: CameraSource? = null
    private var camera2Source: Camera2Source? = null
    private var playSoundThread: PlaySoundThread? = null
    private var backThread: BackgroundThread? = null
    private lateinit var executorService: ExecutorService
    private lateinit var cobissService: CobissService
    private var token: String? = null
    private var c3Id: String? = null
    private lateinit var binding: ActivityScannerBinding
    private lateinit var invenNumbs: ArrayList<String>
    private lateinit var unrecErrors: ArrayList<String>
    private lateinit var streamSize: Size
    private var inventDialog: InventoryDialogFragment? = null
    private var serialDialog: SerialDialogFragment? = null
    private var resultSnackbar: Snackbar? = null

    internal sealed class Result() {
        data class Success(val sucData: CobissScanModel?): Result()
        data class Warning(val warnData: BadResponse): Result()
        class Select(val text: String): Result()
    }

    companion object{
        private const val TAG = "ScannerActivity"
        private var cameraResumed = false
        private const val RC_HANDLE_GMS = 9001
        private const val CAM_PERM_CODE = 100
        private var codabarChecked: Boolean = false
        private var interlChecked: Boolean = false
        internal var latch: CountDownLatch? = null
        internal lateinit var errorTxt: String
        internal lateinit var errorServer: String
        internal lateinit var badConnect: String
        internal var result: Result? = null
        private var playSound: MediaPlayer? = null
        private var playError: MediaPlayer? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        Log.d(TAG, "onCreate ScannerActivity created.")
        binding = ActivityScannerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cameraPreview = binding.preview
        graphOverlay = binding.graphicOverlay
        cobissService = CobissService.instance
        errorTxt = getString(R.string.error_text)
        errorServer = getString(R.string.error_server)
        badConnect = getString(R.string.bad_connect)
        inventDialog = InventoryDialogFragment()
        serialDialog = SerialDialogFragment()
        invenNumbs = ArrayList()
        playError = MediaPlayer.create(this, R.raw.napaka)
        unrecErrors = ArrayList()
        streamSize = Size(1920,1080)
        if (intent.hasExtra("token")) {
            token = intent.getStringExtra("token")
            val acronym = intent.getStringExtra("acronym")
            c3Id = createC3Id(acronym)
            codabarChecked = intent.getBooleanExtra("codabar", false)
            interlChecked = intent.getBooleanExtra("itf", false)

        }
        Log.d(TAG, "onCreate Main token is set: ${token != null}")
        Log.d(TAG, "onCreate COBISS3 Id: $c3Id")
        executorService = Executors.newSingleThreadExecutor()
        val rc: Int =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (rc != PackageManager.PERMISSION_GRANTED) {
            askForCameraPerm()
        } else {
            createCamera()
        }
    }

    private fun createCamera(){
        val barcodeDetector = BarcodeDetector.Builder(this).build()
        val barcodeFactory = BarcodeTrackerFactory(graphOverlay, this)
        barcodeDetector.setProcessor(
            MultiProcessor.Builder(barcodeFactory).build())
        if (!barcodeDetector.isOperational) {
            Log.w(TAG, "setupControls Detector native GMS libraries are not yet available!")
            // Warn when at most 10 % of the cache storage is still free
            if (cacheDir.usableSpace * 100 / cacheDir.totalSpace <= 10) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show()
                Log.w(TAG, "setupControls Not enough free storage space to download native GMS libraries on the device!")
            }
        }
        val camSourceObj = Camera2Source()
        when(camSourceObj.isCamera2Supported(this)){
            true -> {
                camera2Source = Camera2Source.Builder(this, barcodeDetector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setFocusMode(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                    .setStreamSize(streamSize)
                    .build()
                Log.d(TAG, "createCamera Camera2 API features are supported.")
            }
            false -> {
                cameraSource = CameraSource.Builder(this, barcodeDetector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                    .setRequestedPreviewSize(streamSize.width, streamSize.height)
                    .setRequestedFps(15.0f)
                    .build()
                Log.d(TAG, "createCamera Camera API features are supported.")
            }
        }
    }

    private fun askForCameraPerm(){
            Log.w(
                TAG, "askForCameraPerm " +
                        "Camera permission is not granted. Requesting permission."
            )
            val perms = arrayOf(Manifest.permission.CAMERA)
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, perms, CAM_PERM_CODE)
            } else {
                Snackbar.make(graphOverlay, R.string.cam_perm_text, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.dialog_ok_button) {
                        ActivityCompat.requestPermissions(this, perms, CAM_PERM_CODE)
                    }.show()
            }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode != CAM_PERM_CODE) {
            Log.d(
                TAG, " onRequestPermissionsResult " +
                        "Got unexpected permission result: $requestCode")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        }
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(
                TAG, "onRequestPermissionsResult " +
                        "Camera permission granted initialize the camera source."
            )
            createCamera()
            return
        }
        Log.e(
            TAG, "onRequestPermissionsResult Permission not granted: " +
            "results len = ${grantResults.size} Result code = " +
                    "${if (grantResults.isNotEmpty()) grantResults[0] else "(empty)"}"
        )
        Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show()
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.alert_dialog_title)
            .setMessage(R.string.cam_perm_text)
            .setPositiveButton(R.string.dialog_ok_button) { _, _ ->
                finish()
            }.show()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume ScannerActivity has focus and the user can interact with it.")
        if (cameraResumed) {
            createStartCamera()
        } else {
            startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause ScannerActivity lost focus")
        cameraResumed = true
        cameraPreview.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy ScannerActivity is destroyed")
        cameraPreview.stop()
        if (playSound != null){
            playSound?.release()
        }
        if (playError != null){
            playError?.release()
        }
        shutDownBackThreads()
        shutDownExecutor(200)
    }

    @Throws(SecurityException::class)
    private fun startCamera() {
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext)
        if (code != ConnectionResult.SUCCESS) {
            val dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS)
            dlg?.show()
        }
        if (camera2Source != null) {
            try {
                cameraPreview.start(camera2Source, graphOverlay)
            } catch (e: IOException) {
                Log.e(TAG, "startCamera Unable to start Camera2 source.", e)
                camera2Source = null
            }
        } else {
            try {
                cameraPreview.start(cameraSource, graphOverlay)
            } catch (e: Exception) {
                Log.e(TAG, "startCamera Unable to start Camera source.", e)
                cameraSource = null
            }
        }
    }

    @Throws(InterruptedException::class)
    private fun showBarCode(scanNumb: String?, scanData: CobissScanModel?){
        if (scanData == null) {
            Log.d(TAG, "showBarCode scanData is null!")
            showNumber(null,getString(R.string.error_text))
            playSoundThread = PlaySoundThread(true)
            playSoundThread?.start()
            playSoundThread?.join()
        } else {
            val status = scanData.status
            val error = scanData.error
            val mtext = scanData.mtext
            Log.d(TAG, "showBarCode scanData inventory number: $scanNumb")
            Log.d(TAG, "showBarCode scanData message: $mtext")
            Log.d(TAG, "showBarCode scanData status: $status")
            Log.d(TAG, "showBarCode scanData error: $error")
            showNumber(scanNumb, scanData.mtext)
            handleResponseStatus(scanData.status)
        }
    }

    private fun showBadResponse(badResData: BadResponse){
        val number = badResData.number
        val message = badResData.message
        Log.d(TAG, "showBadResponse scanData inventory number: $number")
        Log.d(TAG, "showBadResponse scanData message: $message")
        showNumber(number, message)
        playSoundThread = PlaySoundThread(true)
        playSoundThread?.start()
        playSoundThread?.join()
    }

    @Throws(InterruptedException::class)
    private fun handleResponseStatus(status: Int?) {
        playSound?.release()
        playSound = null
        if (status != null) {
            when(status) {
                0 -> playSound = MediaPlayer.create(this, R.raw.napaka)
                1 -> playSound = MediaPlayer.create(this, R.raw.napaka)
                2 -> playSound = MediaPlayer.create(this, R.raw.napaka)
                3 -> playSound = MediaPlayer.create(this, R.raw.duplikat)
                4 -> playSound = MediaPlayer.create(this, R.raw.izposojeno)
                5 -> playSound = MediaPlayer.create(this, R.raw.ok)
                404 -> playSound = MediaPlayer.create(this, R.raw.napaka)
            }
        } else {
            playSound = MediaPlayer.create(this, R.raw.napaka)
        }
        playSoundThread = PlaySoundThread(false)
        playSoundThread?.start()
        playSoundThread?.join()
    }

    private fun showNumber(number: String?, message: String?) {
        var showNumb = ""
        var showMessage = ""
        if (number != null){ showNumb = number}
        if (message != null){ showMessage = message }
        val scanned = getString(R.string.scanned_number)
        val status = getString(R.string.status)
        val snackbar = Snackbar.make(binding.graphicOverlay, "$scanned: $showNumb\n$status: $showMessage",
            Snackbar.LENGTH_INDEFINITE)
        val snackbarView = snackbar.view
        val snackTextView = snackbarView.findViewById<View>(R.id.snackbar_text) as TextView
        snackTextView.maxLines = 5
        snackbar.setAction(R.string.action_stop) {
            finish()
        }
        // Snackbars wait their turn held only weakly, so the latest result is held here
        resultSnackbar = snackbar
        snackbar.show()
    }

    private class PlaySoundThread(private val isError: Boolean): Thread() {
        override fun run() {
            if (!isError){
                playSound?.start()
                Log.d(TAG, "showBadResponse Played sound in the PlaySoundThread.")
            } else {
                playError?.start()
                Log.d(TAG, "showBadResponse Played error in the PlaySoundThread.")
            }
        }
    }

    internal class BackgroundThread(private val service: CobissService,
                                    private val scanInfo: ScanInfo?): Thread() {
        override fun run() {
            send()
        }

        private fun send(){
            val apikey = scanInfo?.apikey.orEmpty()
            val token = scanInfo?.token.orEmpty()
            val c3id = scanInfo?.c3id.orEmpty()
            var number = scanInfo?.number
            if (number != null && number.contains("/")){
                number = number.replace("/", "\$\$")
            }
            val headerMap = mapOf("apikey" to apikey, "token" to token, "c3id" to c3id)
            val putCall = service.scan(headerMap, number.orEmpty())
            putCall.enqueue(ScannerActivityBackgroundThreadSendClosure(number))
        }
    }

    private fun shutDownBackThreads(){
        if (backThread != null && backThread!!.isAlive) {
            backThread?.interrupt()
        }
        if (playSoundThread != null && playSoundThread!!.isAlive) {
            playSoundThread?.interrupt()
        }
    }

    private fun shutDownExecutor(timeOut: Long) {
        if (!executorService.isShutdown) {
            executorService.shutdown()
            try {
                if (!executorService.awaitTermination(
                        timeOut,
                        TimeUnit.MILLISECONDS
                    )
                ) {
                    executorService.shutdownNow()
                }
            } catch (ie: InterruptedException) {
                Log.e(
                    TAG, "shutDownExecutor " +
                            "ExecutorService termination interrupted.", ie
                )
                executorService.shutdownNow()
            }
        }
    }

    private fun showSerialDialog(numb: String, txt: String) {
        var isUnrecorded = true
        if (!isUnrecHolding(txt)) {
            isUnrecorded = false
            serialDialog?.show(supportFragmentManager, "SerialDialogFragment")
        }
        if (isUnrecorded) {
            showBadResponse(BadResponse(numb, txt))
        }
    }

    fun showInventDialog(view: View) {
        inventDialog?.show(supportFragmentManager, "InventoryDialogFragment")
    }

    override fun onBackPressed() {
        val invDataShown = ( inventDialog != null && inventDialog!!.isVisible)
        val serDataShown = ( serialDialog != null && serialDialog!!.isVisible)
        if(invDataShown){
            inventDialog?.dismiss()
        }
        if (serDataShown){
            serialDialog?.dismiss()
        }
        if(!invDataShown && !serDataShown){
            Log.d(TAG, "onBackPressed main token is set: ${token != null}")
            finish()
        }
    }

    override fun onInventDialogOKClick(inventNumb: String) {
        if (!containsIllegals(inventNumb)) {
            serialDialog?.number = removeComma(inventNumb)
            executorService.execute{
                sendScannedCode(inventNumb)
            }
        } else {
            showBadResponse(BadResponse(inventNumb,
                getString(R.string.illegal_invent_numb)))
        }
    }
    override fun onSerialDialogOKClick(inventNumb: String?, serialNumb: String) {
        if (!containsIllegals(serialNumb)) {
            if (!inventNumb.isNullOrEmpty()) {
                val modNumb: String = if (serialNumb.contains(",")) {
                    "$inventNumb$serialNumb"
                } else {
                    "$inventNumb,$serialNumb"
                }
                executorService.execute {
                    sendScannedCode(modNumb)
                }
            } else {
                showBadResponse(BadResponse(inventNumb,
                    getString(R.string.incorrect_invent_numb)))
                Log.w(
                    TAG, "onSerialDialogOKClick " +
                            "Barcode could not be checked, because inventory number is incorrect!"
                )
            }
        } else {
            showBadResponse(BadResponse(inventNumb,
                getString(R.string.illegal_serial_numb)))
            Log.w(
                TAG, "onSerialDialogOKClick " +
                        "Barcode could not be checked, because inventory number is incorrect!"
            )
        }
    }

    override fun onBarcodeDetected(barcode: Barcode) {
        val byteCode: ByteArray = barcode.rawBytes
        val barCode: String = barcode.rawValue
        Log.d(TAG, "onBarcodeDetected Raw barcode: $barCode")
        Log.d(TAG, "onBarcodeDetected Raw bytes: ${byteCode.asList()}")
        var decodedCode = decodeScannedCode(barCode)
        val codeFormat = barcode.format
        when (codeFormat) {
            Barcode.CODABAR, Barcode.ITF -> decodedCode = removeControlChars(decodedCode, codeFormat)
            Barcode.UPC_A -> decodedCode = decodedCode.dropLast(1)
        }
        serialDialog?.number = removeComma(decodedCode)
        Log.d(TAG, "onBarcodeDetected Scanned barcode: $decodedCode")
        Log.d(TAG, "onBarcodeDetected Scanned barcode format: $codeFormat")
        if(!isDuplScanCode(decodedCode)){
            sendScannedCode(decodedCode)
        } else {
            Log.i(TAG, "onBarcodeDetected Scanned barcode is a duplicate.")
        }
    }

    @Synchronized
    private fun sendScannedCode(number: String){
        cameraPreview.stop()
        Log.d(TAG, "sendScannedCode Camera is stopped.")
        latch = CountDownLatch(1)
        result = null
        val info = ScanInfo(token, c3Id, number, "API_KEY_PLACEHOLDER")
        val thread = BackgroundThread(cobissService, info)
        backThread = thread
        Log.d(TAG, "sendScannedCode Start background thread.")
        thread.start()
        Log.d(TAG, "sendScannedCode Start waiting for the background thread to return scan result.")
        latch?.await()
        Log.d(TAG, "sendScannedCode Stop waiting for background thread to return scan result.")
        if (!thread.isAlive) {
            Log.d(TAG, "sendScannedCode Background thread has stopped.")
            if (result != null){
                when (val res = result!!){
                    is Result.Success -> {
                        showBarCode(number, res.sucData)
                    }
                    is Result.Select -> {
                        showSerialDialog(number, res.text)
                    }
                    is Result.Warning -> {
                        showBadResponse(res.warnData)
                    }
                }
            } else {
                showBadResponse(BadResponse(number, errorTxt))
            }
        }
        createStartCamera()
        Log.d(TAG, "sendScannedCode Camera is started.")
    }

    private fun isDuplScanCode(scanNumb: String): Boolean {
        var isDupl = false
        if(!invenNumbs.isEmpty()) {
            if (invenNumbs.contains(scanNumb)) {
                isDupl = true
            }
        } else {
            if (scanNumb.isNotEmpty()) {
                invenNumbs.add(scanNumb)
            }
        }
        if(!isDupl){
            if(!invenNumbs.isEmpty()) {
                val removed = invenNumbs.removeIf(ScannerActivityIsDuplScanCodeRemovedClosure(scanNumb))
                if (removed) {
                    if(scanNumb.isNotEmpty()) {
                        invenNumbs.add(scanNumb)
                    }
                }
            }
        }
        return isDupl
    }

    private fun containsIllegals(number: String): Boolean {
        val illegals = "[~!?$&()=#@*%{}<>\\[\\]|\"^]"
        val pattern: Pattern = Pattern.compile(illegals)
        val matcher = pattern.matcher(number)
        return matcher.find()
    }

    private fun removeComma(number: String): String {
        val newNumber: String = if (number.contains(",")) {
            number.split(",")[0]
        } else {
            number
        }
        return newNumber
    }

    private fun createC3Id(acron: String?): String {
        var c3Id = ""
        if (!acron.isNullOrEmpty()){
            if (acron.contains("_")) {
                val acronParts = acron.split("_")
                if(acronParts.size == 2 && acronParts[0].isNotEmpty() && acronParts[1].isNotEmpty()){
                    c3Id = "c3_$acron"
                }
            } else {
                val env = ""
                c3Id = when (env) {
                    "pp" -> "c3_$acron" + "_" + env
                    "dev" -> "c3_$acron" + "_" + env
                    else -> "c3_$acron"
                }
            }
        }
        return c3Id
    }

    // Replaces two-character sequences in the scanned code with the characters they stand for
    private fun decodeScannedCode(code: String?): String {
        var newCode = code.orEmpty()
        val chars = mapOf("aF" to "Ć","aL" to "Č","aP" to "Đ","bO" to "_","bR" to "Ž",
            "bW" to "Š", "cO" to "/", "cL" to ",","c0" to "/","HH" to "č",
            "JJ" to "š","NN" to "ž")
        for ((k,v) in chars) {
            if (newCode.contains(k)) {
                newCode = newCode.replace(k, v)
            }
        }
        return newCode
    }

    private fun removeControlChars(code: String, format: Int): String {
        var modCode = ""
        when (format){
            Barcode.CODABAR -> {
                if (codabarChecked) {
                    // Strip leading and trailing letters and '*' characters
                    modCode = code.dropWhile { it.isLetter() || it == '*'}.dropLastWhile {
                        it.isLetter() || it == '*'
                    }
                }
            }
            Barcode.ITF -> {
                if (interlChecked){
                    Log.d(TAG, "removeControlChars ITF first charater  ${code[0]}")
                    if(code[0] == '0') {
                        modCode = code.dropLast(1)
                    }
                }
            }
        }
        if(modCode.isEmpty()) {
            modCode = code
        }
        return modCode
    }

    private fun isUnrecHolding(errorTxt: String): Boolean {
        if (errorTxt.isEmpty()){
            return false
        } else {
            val unrecHoldTxt = getString(R.string.unrecorded)
            val outOfRange = getString(R.string.out_of_range)
            return (errorTxt.contains("unrecorded") || errorTxt == unrecHoldTxt || errorTxt.contains(outOfRange))
        }
    }

    private fun createStartCamera(){
        if(camera2Source != null){
            cameraResumed = false
            runOnUiThread {
                createCamera()
                startCamera()
            }
        } else {
            startCamera()
        }
    }
}
