/*
 * Mutable holder for a library id, username and password, all nullable.
 */
package si.valviren.minventory

data class UserInfo(var libraryId: String?, var username: String?, var password: String?)
