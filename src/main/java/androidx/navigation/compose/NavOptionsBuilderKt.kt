/*
 * Pops the navigation back stack up to a route: it prefixes the route with a fixed URI and passes
 * that string's hash code as the destination id.
 */
package androidx.navigation.compose

import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder

public fun NavOptionsBuilder.popUpTo(route: String, popUpToBuilder: PopUpToBuilder.() -> Unit) {
    popUpTo(createRoute(route).hashCode(), popUpToBuilder)
}

internal fun createRoute(route: String): String = "android-app://androidx.navigation.compose/$route"
