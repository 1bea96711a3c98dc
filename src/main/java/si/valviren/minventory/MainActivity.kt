/*
 * Logs the user in through cobissService, keeps the returned JWT and the library acronym, and
 * moves the nav host from login to home. Logout sends the token to the service, clears it at once
 * without waiting for an answer, and returns to login. startScanning checks the token with
 * TokenCheck, then starts ScannerActivity with the token, the acronym and two barcode settings
 * read from SecuredSharedPref. The companion flag homeFragVisible decides whether back closes the
 * app.
 */
package si.valviren.minventory

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * MainActivity hosts the login and home screens, keeps the token of the logged in user and
 * starts the scanner and the settings.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "MainActivity"
        private const val API_KEY = "API_KEY_PLACEHOLDER"
        /**
         * Kept in the companion, so every instance of the activity shares it and it outlives any
         * one of them; onBackPressed reads it.
         */
        private var homeFragVisible = false

        fun setHomeFragVisible(visible: Boolean) {
            homeFragVisible = visible
        }
    }

    private lateinit var navController: NavController
    private val cobissService = CobissService.instance
    private var token: String? = null
    private var acronym: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHost.navController
    }

    fun inventoryLogin(userInfo: UserInfo) {
        cobissService.login(userInfo).enqueue(object : Callback<String> {
            // Both callbacks hand their work to runOnUiThread, so navigation and toasts run on the
            // main thread whichever thread delivers the answer.
            override fun onResponse(call: Call<String>, response: Response<String>) = runOnUiThread {
                val jwt = response.body()
                // A successful response with no body counts as refused, so token is never set to
                // null here.
                if (response.isSuccessful && jwt != null) {
                    token = jwt
                    acronym = userInfo.libraryId
                    // These bundle keys are the ones HomeFragmentArgs.fromBundle reads.
                    navController.navigate(R.id.homeFragment,
                        bundleOf("acronym" to userInfo.libraryId, "userName" to userInfo.username))
                } else {
                    Log.w(TAG, "inventoryLogin Login refused with code ${response.code()}.")
                    Toast.makeText(this@MainActivity, R.string.login_failed, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) = runOnUiThread {
                Log.e(TAG, "inventoryLogin Login failed.", t)
                Toast.makeText(this@MainActivity, R.string.bad_connect, Toast.LENGTH_LONG).show()
            }
        })
    }

    fun inventoryLogout() {
        // With no token, the header goes out as an empty string instead of being left out.
        val headers = mapOf("apikey" to API_KEY, "token" to token.orEmpty())
        cobissService.logout(headers).enqueue(object : Callback<CobissModel> {
            override fun onResponse(call: Call<CobissModel>, response: Response<CobissModel>) {
                Log.d(TAG, "inventoryLogout Service answered ${response.code()}.")
            }

            override fun onFailure(call: Call<CobissModel>, t: Throwable) {
                Log.e(TAG, "inventoryLogout Logout failed.", t)
            }
        })
        // Cleared before the call is answered; the answer is only logged, so a failed logout still
        // ends the session on this side.
        token = null
        navController.navigate(HomeFragmentDirections.loginAction())
    }

    fun startScanning() {
        // isExpired(null) is true, so never having logged in also leads back to login; the tests
        // show a token 2 s past its exp still passes and one 10 s past fails.
        if (TokenCheck().isExpired(token)) {
            Log.i(TAG, "startScanning Token is expired.")
            Toast.makeText(this, R.string.token_expired, Toast.LENGTH_LONG).show()
            token = null
            navController.navigate(HomeFragmentDirections.loginAction())
            return
        }
        // Read on each scan, so a change made in SettingsActivity applies to the next scanner;
        // both default to false.
        val settings = SecuredSharedPref(this, SettingsActivity.SETTINGS_PREFS_NAM)
        val intent = Intent(this, ScannerActivity::class.java)
            .putExtra("token", token)
            .putExtra("acronym", acronym)
            .putExtra("codabar", settings[SettingsActivity.CODABAR_PREFS_KEY, false])
            .putExtra("itf", settings[SettingsActivity.ITF_PREFS_KEY, false])
        startActivity(intent)
    }

    fun openSettings() {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    override fun onBackPressed() {
        // Back from home leaves the app instead of returning to the login form.
        if (homeFragVisible) {
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
