package com.valvoto.bahar_ul_islam.utils

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.textfield.TextInputLayout

/**
 * The app's TextInputLayout, used in layouts; it behaves as TextInputLayout does.
 */
class CustomTextInputLayout(context: Context, attrs: AttributeSet?) : TextInputLayout(context, attrs)
