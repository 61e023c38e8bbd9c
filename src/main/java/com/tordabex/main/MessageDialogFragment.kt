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
     * Set this before the dialog shows. When it is null, a default string resource is used.
     */
    var messageResId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131427422, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null messageResId falls back to the default resource, so getString always gets an id.
        requireView().findViewById<TextView>(R.id.tvMessage).text =
            getString(messageResId ?: 2131689524)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
