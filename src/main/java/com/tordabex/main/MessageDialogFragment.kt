/*
 * Shows a dialog holding one text line, read from the string resource in messageResId, or from
 * R.string.message_default when the id is null. onViewCreated reads the id once, so set it before
 * the dialog is shown.
 */
package com.tordabex.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welmeno.replacement.assistant.R

class MessageDialogFragment : DialogFragment() {

    /**
     * A plain field kept outside the fragment arguments, so a recreated dialog starts with null
     * and shows the default text.
     */
    var messageResId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvMessage).text =
            getString(messageResId ?: R.string.message_default)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
