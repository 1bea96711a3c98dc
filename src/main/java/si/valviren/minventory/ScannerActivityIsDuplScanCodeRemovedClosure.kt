package si.valviren.minventory

import java.util.function.Predicate

internal class ScannerActivityIsDuplScanCodeRemovedClosure<T>(private val scanNumb: String) : Predicate<String> {
    override fun test(t: String): Boolean {
        return t != scanNumb
    }
}
