package si.valviren.minventory

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds; the service answers on threads of its own. */
fun waitFor(condition: () -> Boolean) {
    // After ten seconds, check throws "Timed out" instead of hanging.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        // Runs posted UI work such as callbacks, toasts and navigation before the next check. The
        // sleep lets server threads progress.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/**
 * False for a view that is absent, rather than throwing.
 */
fun Activity.isShown(id: Int) = findViewById<View>(id)?.isShown == true

fun Activity.fill(acronym: String, user: String, password: String) {
    findViewById<TextView>(R.id.acronym_input).text = acronym
    findViewById<TextView>(R.id.user_input).text = user
    findViewById<TextView>(R.id.password_input).text = password
}

/** Logs in through the login form and waits for the home screen. */
fun Activity.logIn() {
    // Login succeeds only while users.txt holds library mbkr, user ana and this password.
    fill("mbkr", "ana", "geslo")
    findViewById<View>(R.id.btn_inven_login).performClick()
    waitFor { isShown(R.id.inventory_user) }
}
