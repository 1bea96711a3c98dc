/*
 * Holds the integer status and message that the logout call returns.
 */
package si.valviren.minventory

data class CobissModel(
    var status: Int,
    var message: String
)
