/*
 * Returns true for every code that differs from scanNumb and false for an exact match.
 */
package si.valviren.minventory

import java.util.function.Predicate

internal class ScannerActivityIsDuplScanCodeRemovedClosure(private val scanNumb: String) : Predicate<String> {
    override fun test(t: String): Boolean {
        return t != scanNumb
    }
}
