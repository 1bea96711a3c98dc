/*
 * Holds the status, error flag and text that a scan call returns.
 */
package si.valviren.minventory

data class CobissScanModel(
    var status: Int,
    var error: Boolean,
    var mtext: String
)
