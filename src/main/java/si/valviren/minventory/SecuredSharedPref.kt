/*
 * Wraps an EncryptedSharedPreferences file, with keys encrypted by AES256-SIV and values by
 * AES256-GCM under a master key that MasterKeys gets or creates. The typed get operators read a
 * value or return the given default. editor hands out a fresh editor that the caller must apply or
 * commit. clear wipes the whole file asynchronously.
 */
package si.valviren.minventory

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/*
      Class for simple preference editing.
 */
class SecuredSharedPref(context: Context, name: String) {
    private val sharedPref: SharedPreferences

    init {
        val masterKeys = MasterKeys.AES256_GCM_SPEC
        val masterKeyAlias = MasterKeys.getOrCreate(masterKeys)
        sharedPref = EncryptedSharedPreferences.create(name,
                masterKeyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    operator fun get(name: String, defval: String): String {
        // orEmpty turns a null stored string into "", so callers always get a non-null String.
        return sharedPref.getString(name, defval).orEmpty()
    }

    operator fun get(name: String, defval: Int): Int {
        return sharedPref.getInt(name, defval)
    }

    operator fun get(name: String, defval: Boolean): Boolean {
        return sharedPref.getBoolean(name, defval)
    }

    val editor: SharedPreferences.Editor
        get() = sharedPref.edit()

    fun contains(name: String): Boolean {
        return sharedPref.contains(name)
    }

    fun clear() {
        sharedPref.edit().clear().apply()
    }
}
