/*
 * Implements TextWatcher with empty callbacks, so attaching it to the phone field changes nothing
 * about typed text.
 */
package com.app.main.ui

import android.text.Editable
import android.text.TextWatcher

class PhoneTextWatcher: TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
    }
}
