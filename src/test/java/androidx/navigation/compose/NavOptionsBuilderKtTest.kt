/*
 * Checks that popUpTo with the route "home" stores the hashCode of createRoute("home") as the
 * popUpTo id and marks it inclusive.
 */
package androidx.navigation.compose

import androidx.navigation.navOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NavOptionsBuilderKtTest {
    @Test
    fun popUpToRouteGivesTheRouteIdInclusive() {
        val options = navOptions { popUpTo("home") { inclusive = true } }
        assertEquals(createRoute("home").hashCode(), options.popUpTo)
        assertTrue(options.isPopUpToInclusive)
    }
}
