/*
 * Shows a login form, fills it from stored preferences when the remember flag is set, and passes
 * the entered acronym, user name and password to the hosting MainActivity's inventoryLogin when
 * the button is pressed. The stored details are written when the checkbox becomes checked and
 * again on every login while it stays checked, and the store is cleared when it is unchecked.
 * Stored values are restored before the listeners are attached, and the binding is only valid
 * between onCreateView and onDestroyView.
 */
package si.valviren.minventory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import si.valviren.minventory.databinding.FragmentLoginBinding

/**
 * LoginFragment manages the login-process. User's details can be remembered and submitted with
 * selecting the checkbox.
 */
class LoginFragment : Fragment() {

    private var _binding: FragmentLoginBinding? = null
    /**
     * Throws NullPointerException if used before onCreateView or after onDestroyView, because
     * _binding is null then.
     */
    private val binding get() = _binding!!
    private lateinit var securedPref: SecuredSharedPref

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLoginBinding.inflate(inflater, container, false)

        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException.
        securedPref = SecuredSharedPref(activity as MainActivity, LOGIN_PREFS_NAM)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the checkbox listener is attached, so restoring the checked state does not
        // re-save the fields.
        getPreferences()

        binding.environment.text = "".uppercase()

        binding.btnInvenLogin.setOnClickListener {
            val acronym = binding.acronymInput.text.toString()
            val userName = binding.userInput.text.toString()
            val password = binding.passwordInput.text.toString()

            val userInfo = UserInfo(acronym, userName, password)

            // Saves the field values on each login while checked, so edits made after ticking the
            // box are stored too.
            if (binding.chkBoxRemember.isChecked) {
                val remLogInPref: ArrayList<String> = arrayListOf(acronym, userName, password)
                savePreferences(remLogInPref)
            }
            (activity as MainActivity).inventoryLogin(userInfo)
        }

        binding.chkBoxRemember.setOnCheckedChangeListener { _, isChecked ->
            val acronym = binding.acronymInput.text.toString()
            val userName = binding.userInput.text.toString()
            val password = binding.passwordInput.text.toString()
            // Ticking saves whatever the fields hold at that moment, even empty text.
            if (isChecked) {
                val remLogInPref: ArrayList<String> = arrayListOf(acronym, userName, password)
                savePreferences(remLogInPref)
            } else {
                securedPref.clear()
            }
        }
    }

    /**
     *  Function getPreferences restores the remembered login details from preferences.
     */
    private fun getPreferences() {
        // Restores nothing unless the remember key exists and is true; each field is filled only
        // if its own key is present.
        if (securedPref.contains("remember")) {
            binding.chkBoxRemember.isChecked = securedPref.get("remember", false)
            if (binding.chkBoxRemember.isChecked) {
                if (securedPref.contains("acronym")){
                    val acro = securedPref.get("acronym", "")
                    binding.acronymInput.setText(acro)
                }
                if (securedPref.contains("userName")){
                    val usn = securedPref.get("userName", "")
                    binding.userInput.setText(usn)
                }
                if (securedPref.contains("password")){
                    val pass = securedPref.get("password", "")
                    binding.passwordInput.setText(pass)
                }
            }
        }
    }

    /**
     *  Function savePreferences stores user details to preferences.
     *  @param [userPref] acronym, user name and password, in this order
     */
    private fun savePreferences(userPref: ArrayList<String>) {
        // Expects at least three entries in the order acronym, user name, password; fewer throws
        // IndexOutOfBoundsException.
        val acronym = userPref[0]
        val userName = userPref[1]
        val password = userPref[2]

        val editor = securedPref.editor
        editor.putString("acronym", acronym)
        editor.putString("userName", userName)
        editor.putString("password", password)
        // Writing remember as true with the values lets getPreferences restore them on the next
        // view.
        editor.putBoolean("remember", true)
        editor.apply()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so later binding access fails instead of touching a destroyed
        // view.
        _binding = null
    }
    companion object{
        const val LOGIN_PREFS_NAM = "minventory-login-prefs"
    }
}
