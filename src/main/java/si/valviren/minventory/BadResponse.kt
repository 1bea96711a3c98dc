/*
 * Holds a number and a message, and either may be null.
 */
package si.valviren.minventory

data class BadResponse(
    var number: String?,
    var message: String?
)
