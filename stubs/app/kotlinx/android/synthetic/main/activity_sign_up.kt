// Stand-in for the kotlin-android-extensions synthetic accessors of activity_sign_up (the compiler
// plugin cannot run under Maven): one property per view SignUpActivity uses, found by id.
package kotlinx.android.synthetic.main.activity_sign_up

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.textfield.TextInputEditText
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.utils.CustomTextInputLayout

/**
 * Every access repeats findViewById, whereas the plugin's synthetic properties look a view up once
 * and reuse it from a per-Activity cache.
 */
val Activity.ivCountryArrow: ImageView get() = findViewById(R.id.ivCountryArrow)
val Activity.ivCountryFlag: ImageView get() = findViewById(R.id.ivCountryFlag)
val Activity.button: Button get() = findViewById(R.id.button)
val Activity.etFirstName: TextInputEditText get() = findViewById(R.id.etFirstName)
val Activity.etLastName: TextInputEditText get() = findViewById(R.id.etLastName)
val Activity.etEmail: TextInputEditText get() = findViewById(R.id.etEmail)
val Activity.etPassword: TextInputEditText get() = findViewById(R.id.etPassword)
val Activity.etPhone: EditText get() = findViewById(R.id.etPhone)
val Activity.textInputLayout: CustomTextInputLayout get() = findViewById(R.id.textInputLayout)
val Activity.textInputLayout2: CustomTextInputLayout get() = findViewById(R.id.textInputLayout2)
val Activity.textInputLayout3: CustomTextInputLayout get() = findViewById(R.id.textInputLayout3)
val Activity.textInputLayout4: CustomTextInputLayout get() = findViewById(R.id.textInputLayout4)
