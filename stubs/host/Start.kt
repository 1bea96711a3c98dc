/*
 * The start of the app here, where Robolectric stands in for the phone: installs the
 * AndroidKeyStore stand-in, starts the COBISS stand-in, and launches the manifest's launcher
 * activity (MainActivity) as the phone's launcher would. Run it with: mvn test -Dtest=Start
 */
package stubs

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import si.valviren.minventory.MainActivity

@RunWith(RobolectricTestRunner::class)
class Start {
    companion object {
        fun launch(): ActivityController<MainActivity> {
            AndroidKeyStoreStub.install()
            CobissServer.shared
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(intent.component!!.className) as Class<MainActivity>
            return Robolectric.buildActivity(launcher, intent).setup()
        }
    }

    @Test
    fun start() {
        val activity = launch().get()
        val shown = activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments
        println("${activity.javaClass.simpleName} is up, showing ${shown?.map { it.javaClass.simpleName }}, " +
            "COBISS stand-in at ${CobissServer.shared.url}")
    }
}
