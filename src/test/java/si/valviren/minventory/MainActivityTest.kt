package si.valviren.minventory

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Start

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithTheLoginForm() {
        val main = Start.launch().get()
        assertTrue(main.isShown(R.id.acronym_input) && main.isShown(R.id.password_input) && main.isShown(R.id.btn_inven_login))
    }
}
