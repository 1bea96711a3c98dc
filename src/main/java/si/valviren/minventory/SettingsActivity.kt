/*
 * Shows the preference screen and, when the user leaves through the up arrow or back, copies the
 * two barcode-type checkboxes into the encrypted settings file named SETTINGS_PREFS_NAM. The
 * fragment stores checkbox values in the default shared preferences. savePreferences reads them by
 * the private checkbox keys and writes them under the public codabar and itf keys of
 * SecuredSharedPref.
 */
package si.valviren.minventory

import android.content.SharedPreferences
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

import si.valviren.minventory.databinding.ActivitySettingsBinding

/**
 * Main settings activity is using preference fragment.
 */
class SettingsActivity : AppCompatActivity() {
    companion object {
        private const val CODABAR_CHECKBOX_KEY = "codabar_checkbox"
        const val CODABAR_PREFS_KEY = "codabar"
        private const val ITF_CHECKBOX_KEY = "itf_checkbox"
        const val ITF_PREFS_KEY = "itf"
        const val SETTINGS_PREFS_NAM = "minventory-settings-prefs"
    }

    private lateinit var binding: ActivitySettingsBinding
    private lateinit var preferences: SharedPreferences
    private lateinit var securedPref: SecuredSharedPref
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        securedPref = SecuredSharedPref(applicationContext,SETTINGS_PREFS_NAM)
        // After a recreation the fragment manager restores the fragment itself, so it is added
        // only when there is no saved state.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.settings, SettingsFragment())
                    .commit()
        }
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Saving before finish keeps the encrypted copy current whichever way the user leaves.
        savePreferences()
        finish()
        return true
    }

    override fun onBackPressed() {
        savePreferences()
        finish()
    }

    private fun savePreferences() {
        // A checkbox the user never touched has no stored value and reads as false, e.g. both
        // formats off on first run.
        val codabarCheckBox = preferences.getBoolean(CODABAR_CHECKBOX_KEY, false)
        val interleave2of5CheckBox = preferences.getBoolean(ITF_CHECKBOX_KEY, false)
        val editor = securedPref.editor
        editor.putBoolean(CODABAR_PREFS_KEY, codabarCheckBox)
        editor.putBoolean(ITF_PREFS_KEY, interleave2of5CheckBox)
        // apply writes in the background, so finish right after does not wait for the disk.
        editor.apply()
    }

    /**
     * Preference fragment.
     */
    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.main_preferences, rootKey)
        }
    }
}
