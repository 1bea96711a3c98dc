/*
 * Shows the home screen: it fills in the signed-in user from the navigation arguments and passes
 * logout, scan and settings taps to the hosting MainActivity. The view binding exists only between
 * onCreateView and onDestroyView. onResume and onStop report whether this screen is visible to
 * MainActivity.
 */
package si.valviren.minventory

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import si.valviren.minventory.databinding.FragmentHomeBinding

class HomeFragment : Fragment() {
    private val TAG = "HomeFragment"

    private var _binding: FragmentHomeBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both values stay null when the fragment has no arguments, and then the user label keeps
        // its layout text.
        var acronym: String? = null
        var userName: String? = null
        binding.userIcon.setImageResource(R.drawable.ic_user_black)

        this.arguments?.let {
            val safeArgs = HomeFragmentArgs.fromBundle(it)
            acronym = safeArgs.acronym
            userName = safeArgs.userName
        }

        Log.d(TAG, "onViewCreated Acronym: " + acronym)
        Log.d(TAG, "onViewCreated User Name: " + userName)

        // Each of these casts throws ClassCastException if the fragment is hosted by an activity
        // other than MainActivity.
        binding.logoutBtn.setOnClickListener {
            (activity as MainActivity).inventoryLogout()
            // Clear args bundle
            arguments?.clear()
        }

        binding.scanBtn.setOnClickListener {
            (activity as MainActivity).startScanning()
        }

        binding.settingsBtn.setOnClickListener {
            (activity as MainActivity).openSettings()
        }

        // The label is set only when both values are present, as userName@acronym; for example,
        // user1 and LIB give user1@LIB.
        if ((acronym != null) && (userName != null)) {
            val user = binding.inventoryUser
            user.setText("")
            user.setText(userName + "@" + acronym)
        }
    }

    override fun onResume() {
        super.onResume()
        MainActivity.setHomeFragVisible(true)
    }

    /**
     * Visibility is cleared in onStop rather than onPause, so it stays true while the fragment is
     * paused but still started.
     */
    override fun onStop() {
        super.onStop()
        MainActivity.setHomeFragVisible(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped so destroyed views are not held; any access to binding after this
        // point throws until onCreateView runs again.
        _binding = null
    }
}
