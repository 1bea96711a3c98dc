/*
 * Mutable, nullable holder for a scan's token, c3id, number and apikey.
 */
package si.valviren.minventory

data class ScanInfo(var token: String?, var c3id: String?, var number: String?, var apikey: String?)
