package si.valviren.minventory

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class InventoryDialogFragment : DialogFragment() {

    /**
     * Set in onAttach, before any dialog button can be pressed.
     */
    private lateinit var listener: InventoryDialogListener

    interface InventoryDialogListener {
        fun onInventDialogOKClick(inventNumb: String)
    }

    /**
     * Fails early with a clearer message when the host context doesn't implement the listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as InventoryDialogListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface, throw exception.
            throw ClassCastException(
                (context.toString() +
                        " must implement InventoryDialogListener"))
        }
    }

    /**
     * OK passes the typed inventory number to the listener and Cancel only dismisses. An empty
     * field is passed on as an empty string.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val hostActivity = activity
        if (hostActivity != null) {
            val builder = AlertDialog.Builder(hostActivity)

            // Get the layout inflater
            val inflater = requireActivity().layoutInflater

            builder.setTitle(R.string.invent_dialog_title)

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            val dialogView = inflater.inflate(R.layout.dialog_inventory_input, null)
            // The text is read when OK is pressed, so edits made up to that moment are sent.
            val inventoryNumberInput = dialogView.findViewById<EditText>(R.id.invent_numb_input)
            // Add action buttons
            builder.setView(dialogView)
                .setPositiveButton(R.string.dialog_ok_button,
                    DialogInterface.OnClickListener { dialog, id ->
                        // Execute callback method and pass EditText data back
                        listener.onInventDialogOKClick(inventoryNumberInput.text.toString())
                        dismiss()
                    })
                .setNegativeButton(R.string.dialog_cancel_button,
                    DialogInterface.OnClickListener { dialog, id ->
                        dismiss()
                    })

            builder.create()?.let {
                return it
            }
        }
        // Reached when no host activity is attached or no dialog was created.
        throw IllegalStateException("Activity cannot be null" )

    }
}
