/*
 * Shows a bottom sheet with a single text field and lets a caller listen to what is typed in it.
 * The watcher is handed over before the sheet is shown, through either the secondary constructor
 * or newInstance, and kept in a field. onCreateView finds the field, and onViewCreated then
 * attaches the watcher to it. editText is public so that a host can read or change the field once
 * the view exists.
 */
package com.valvoto.bahar_ul_islam.fragments

import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvoto.bahar_ul_islam.R

class OTPBottomFragment() : BottomSheetDialogFragment() {
    private lateinit var rootView: View
    /**
     * Null until onCreateView has run.
     */
    var editText: EditText? = null
    private var textWatcher: TextWatcher? = null

    constructor(tw: TextWatcher?) : this() {
        textWatcher = tw
    }

    companion object {
        /**
         * Same result as the secondary constructor, but the watcher is set after the no-argument
         * constructor.
         */
        fun newInstance(tw: TextWatcher): OTPBottomFragment {
            val fragment = OTPBottomFragment()
            fragment.textWatcher = tw
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_bottom_sheet_otp, container, false)
        editText = rootView.findViewById(R.id.editText)
        return rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Attached after inflation so the watcher sees every edit; with a null watcher nothing is
        // listened to, and no null listener is registered.
        textWatcher?.let { editText?.addTextChangedListener(it) }
    }
}
