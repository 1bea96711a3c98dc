/*
 * Turns the reply of the barcode-read service into a ScannerActivity.Result and then releases
 * whatever waits on ScannerActivity.latch. onResponse maps a successful reply that has a status to
 * Select or Success. Other replies become a Warning chosen by HTTP code. onFailure maps a
 * transport error to a Warning with the connection text. Both methods set the shared static result
 * before calling countDown, so it is in place when the waiting side resumes.
 */
package si.valviren.minventory

import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for barcode read service
 */
class ScannerActivityBackgroundThreadSendClosure(private val number: String?) : Callback<CobissScanModel> {
    /**
     * Check service response and do something like display error message in activity.
     */
    override fun onResponse(call: Call<CobissScanModel>?, response: Response<CobissScanModel>) {
        // Set when the reply is unusable, meaning either a non-2xx code or a body without a
        // status; the block at the end then picks a warning and releases the latch.
        var badResponse = false
        Log.i("ScannerActivity", response.message())
        if (response.isSuccessful) {
            val putResponse = response.body()
            val message = putResponse?.mtext ?: ""
            val status = putResponse?.status
            Log.d("ScannerActivity", "BackgroundThread.send Service response for $number with status $status and message $message")
            if (status != null) {
                // Status 1 passes only the message on, as Select; any other non-null status, e.g.
                // 0, yields Success carrying the whole body.
                ScannerActivity.result = if (status == 1) {
                    ScannerActivity.Result.Select(message)
                } else {
                    ScannerActivity.Result.Success(putResponse)
                }
                ScannerActivity.latch?.countDown()
            } else {
                badResponse = true
            }
        } else {
            // error case
            badResponse = true
        }
        // For codes other than 404, 400 or 500, for example 401 or a 200 with a null status,
        // result keeps its earlier value when the latch is released.
        if (badResponse) {
            val respCode = response.code()
            when (respCode) {
                404 -> {
                    ScannerActivity.result = ScannerActivity.Result.Warning(BadResponse(number, ScannerActivity.errorTxt))
                }
                400 -> {
                    ScannerActivity.result = ScannerActivity.Result.Warning(BadResponse(number, ScannerActivity.errorTxt))
                }
                // A 500 reply uses the server error text, while 404 and 400 share errorTxt.
                500 -> {
                    ScannerActivity.result = ScannerActivity.Result.Warning(BadResponse(number, ScannerActivity.errorServer))
                }
            }
            Log.w("ScannerActivity", "BackgroundThread.send Barcode " + number + " could not be read, because of Error " + respCode + ".")
            ScannerActivity.latch?.countDown()
        }
    }

    /**
     * Something went wrong.
     */
    override fun onFailure(call: Call<CobissScanModel>?, t: Throwable?) {
        Log.e("ScannerActivity", "BackgroundThread.send Error when reading barcode " + number + ". Message " + t?.message + ".")
        // No HTTP reply arrived, so the warning uses the connection error text whatever the
        // throwable was.
        ScannerActivity.result = ScannerActivity.Result.Warning(BadResponse(number, ScannerActivity.badConnect))
        ScannerActivity.latch?.countDown()
    }

}
