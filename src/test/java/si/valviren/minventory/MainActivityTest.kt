/*
 * Drives MainActivity under Robolectric against CobissServer.shared: an accepted and a refused
 * login, remembered credentials, logout, settings handed to the scanner, an expired token and the
 * back key. Most checks go through waitFor, because the service answers on threads of its own.
 */
package si.valviren.minventory

import android.util.Base64
import android.view.View
import android.widget.CheckBox
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.CobissServer
import stubs.Start

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithTheLoginForm() {
        val main = Start.launch().get()
        assertTrue(main.isShown(R.id.acronym_input) && main.isShown(R.id.password_input) && main.isShown(R.id.btn_inven_login))
    }

    @Test
    fun knownUserLogsInAndHomeShowsWho() {
        val main = Start.launch().get()
        main.logIn()
        // logIn uses acronym mbkr and user ana; home shows them as user@acronym.
        assertEquals("ana@mbkr", main.text(R.id.inventory_user))
    }

    @Test
    fun refusedLoginStaysOnTheLoginForm() {
        val main = Start.launch().get()
        // A password other than the one logIn uses, which the server refuses.
        main.fill("mbkr", "ana", "napacno")
        main.findViewById<View>(R.id.btn_inven_login).performClick()
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals(main.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(main.isShown(R.id.btn_inven_login))
    }

    @Test
    fun rememberedLoginComesBackUntilUnchecked() {
        val main = Start.launch().get()
        main.fill("mbkr", "bor", "skrivnost")
        // Checking the box before the next launch is what brings the fields back there; unchecking
        // it in the second activity empties them in the third.
        main.findViewById<CheckBox>(R.id.chk_box_remember).isChecked = true
        val next = Start.launch().get()
        assertEquals(listOf("mbkr", "bor", "skrivnost"),
            listOf(next.text(R.id.acronym_input), next.text(R.id.user_input), next.text(R.id.password_input)))
        next.findViewById<CheckBox>(R.id.chk_box_remember).isChecked = false
        val last = Start.launch().get()
        // Concatenating both fields checks in one assertion that each is empty.
        assertEquals("", last.text(R.id.acronym_input) + last.text(R.id.password_input))
    }

    @Test
    fun logoutEndsTheTokenAndShowsTheLoginForm() {
        val main = Start.launch().get()
        main.logIn()
        main.findViewById<View>(R.id.scan_btn).performClick()
        // The token is private to MainActivity, so the test reads it from the intent the scan
        // button starts.
        val token = shadowOf(main).nextStartedActivity.getStringExtra("token")
        assertTrue(CobissServer.shared.isValid(token))
        main.findViewById<View>(R.id.logout_btn).performClick()
        // The server stops accepting the token only once the logout call reaches it, so both
        // conditions are polled together.
        waitFor { !CobissServer.shared.isValid(token) && main.isShown(R.id.btn_inven_login) }
    }

    @Test
    fun settingsAreSavedOnBackAndUpAndGoWithTheScanner() {
        val main = Start.launch().get()
        main.logIn()
        // Codabar is toggled and left with back, ITF with up, so both ways of leaving must keep
        // the change.
        for ((key, up) in listOf("codabar_checkbox" to false, "itf_checkbox" to true)) {
            main.findViewById<View>(R.id.settings_btn).performClick()
            // Robolectric does not launch the next activity by itself, so SettingsActivity is
            // built from the intent MainActivity started.
            val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
            fragment.findPreference<CheckBoxPreference>(key)!!.performClick()
            if (up) settings.onSupportNavigateUp() else settings.onBackPressed()
            assertTrue(settings.isFinishing)
        }
        main.findViewById<View>(R.id.scan_btn).performClick()
        val scanner = shadowOf(main).nextStartedActivity
        assertTrue(scanner.getBooleanExtra("codabar", false) && scanner.getBooleanExtra("itf", false))
    }

    @Test
    fun scanStartsTheScannerWithTheTokenAndAcronym() {
        val main = Start.launch().get()
        main.logIn()
        main.findViewById<View>(R.id.scan_btn).performClick()
        val scanner = shadowOf(main).nextStartedActivity
        assertEquals(ScannerActivity::class.java.name, scanner.component!!.className)
        assertEquals("mbkr", scanner.getStringExtra("acronym"))
        assertTrue(CobissServer.shared.isValid(scanner.getStringExtra("token")))
        // Passing true as the default makes a missing extra fail, so both must be present and
        // false.
        assertFalse(scanner.getBooleanExtra("codabar", true) || scanner.getBooleanExtra("itf", true))
    }

    @Test
    fun expiredTokenBringsBackTheLoginFormInsteadOfTheScanner() {
        val main = Start.launch().get()
        // A negative lifetime makes the token from this login already expired; finally restores
        // the value because the server is shared with the other tests.
        CobissServer.shared.tokenLifetime = -60
        try {
            main.logIn()
        } finally {
            CobissServer.shared.tokenLifetime = 3600
        }
        main.findViewById<View>(R.id.scan_btn).performClick()
        waitFor { main.isShown(R.id.btn_inven_login) }
        assertEquals(main.getString(R.string.token_expired), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun backFromHomeLeavesTheApp() {
        val main = Start.launch().get()
        main.logIn()
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun tokenCheckAllowsFiveSecondsOfGraceOnly() {
        // Builds a three-segment token whose middle segment is the JSON exp of now plus expiresIn
        // seconds, in URL-safe Base64 without line wraps.
        fun token(expiresIn: Long) = "e30." + Base64.encodeToString(
            """{"exp":${System.currentTimeMillis() / 1000 + expiresIn}}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP) + ".c2ln"
        // A token 2 s past exp passes and one 10 s past fails; with now at 1000, exp 998 is
        // allowed and 990 is not.
        assertFalse(TokenCheck().isExpired(token(-2)))
        assertTrue(TokenCheck().isExpired(token(-10)))
        assertTrue(TokenCheck().isExpired(null))
    }
}
