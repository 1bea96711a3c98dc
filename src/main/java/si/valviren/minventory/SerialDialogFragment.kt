package si.valviren.minventory

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Dialog for serial number input.
 */
class SerialDialogFragment : DialogFragment() {
    /**
     * Assigned in onAttach, before the dialog can be created or clicked.
     */
    private lateinit var listener: SerialDialogListener
    /**
     * Set by the caller before showing. It is handed back unchanged as the inventory number and
     * may be null.
     */
    var number: String? = null

    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    interface SerialDialogListener {
        fun onSerialDialogOKClick(inventNumb: String?, serialNumb: String)
    }

    /**
     * Override the Fragment.onAttach() method to instantiate the DialogListener.
     *
     * @param context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            listener = context as SerialDialogListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface, throw exception
            throw ClassCastException("$context must implement SerialDialogListener")
        }
    }

    /**
     * Create dialog.
     *
     * @param savedInstanceState
     * @return Dialog
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            // Use the Builder class for convenient dialog construction
            val builder = AlertDialog.Builder(it)
            builder.setTitle(R.string.serial_dialog_title)

            // Get the layout inflater
            val inflater = requireActivity().layoutInflater
            // The parent is null because the AlertDialog attaches the view itself.
            val viewInflated = inflater.inflate(R.layout.dialog_serial_input, null)
            val serialInput = viewInflated.findViewById<EditText>(R.id.serial_numb_input)
            // The OK handler reads the field at click time, so the serial may be an empty string.
            builder.setView(viewInflated) // Add action buttons
                    .setPositiveButton(R.string.dialog_ok_button) { _, _ ->
                        listener.onSerialDialogOKClick(number, serialInput.text.toString())
                        dismiss()
                    }
                    .setNegativeButton(R.string.dialog_cancel_button) { _, _ -> dismiss() }
            // Create the AlertDialog object and return it
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Set dialog properties on resume.
     */
    override fun onResume() {
        super.onResume()
        // Fixed width from resources, height wraps the content
        val width = resources.getDimensionPixelSize(R.dimen.serial_dialog_width)
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The window can be null until the dialog exists, so the size is applied here and null is
        // skipped.
        dialog?.window?.setLayout(width, height)
    }
}
