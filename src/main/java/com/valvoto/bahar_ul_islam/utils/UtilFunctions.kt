/*
 * Top-level helpers shared across screens: saving a login session to shared preferences, checking
 * form fields and email text, hiding the keyboard, checking connectivity, launching the Matisse
 * media picker, showing custom-layout dialogs and shrinking an image file. The functions keep no
 * state between calls; the only lasting state is the "BAHAR-UL-ISLAM" preferences file and the
 * image files written to app storage. Dialog helpers hand user choices back through the listener
 * or callback the caller passes in, so the caller decides what happens after a tap.
 */
package com.valvoto.bahar_ul_islam.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.models.Countries
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import java.util.regex.Pattern
import kotlin.Pair

fun saveLoginUserDataToPref(
    context: Context,
    appUid: String?,
    token: String?,
    userData: String? = ""
) {
    // Writes to a private preferences file, so other screens must read the session back from the
    // same file name and the same key strings.
    val sharedPreferences = context.getSharedPreferences("BAHAR-UL-ISLAM", Context.MODE_PRIVATE)
    val editor = sharedPreferences.edit()

    editor.putString("APP_UID_KEY", appUid)
    editor.putString("APP_TOKEN_KEY", token)
    editor.putString("USER_DATA_KEY", userData)
    // The login flag is set to true on every call, whatever values are passed in, including null
    // ones.
    editor.putBoolean("IS_LOGIN_CHECK", true)

    // apply() queues the write and returns at once, so a read made right after this call still
    // sees the new values from the in-memory copy.
    editor.apply()
}

fun hideSoftKeyboard(
    token: IBinder?,
    context: Context?
) {
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    try {
        // Flag 0 requests no special hide behavior, and any exception from the service is printed
        // rather than thrown to the caller.
        imm.hideSoftInputFromWindow(token, 0)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun isDataValid(textFields: List<Pair<EditText, TextInputLayout>>): Boolean {
    // An empty list counts as invalid rather than as nothing to check.
    if (textFields.isEmpty()) {
        return false
    } else {
        // Checks fields in list order and returns false at the first blank one, so error messages
        // on the fields after it are left as they were.
        for (field in textFields) {
            if (field.first.text.toString().trim().isNotEmpty()) {
                field.second.error = null
            } else {
                // Builds the message from the field's hint, e.g. a hint of "Name" gives "Please
                // enter Name".
                field.second.error = "Please enter ${field.first.hint}"
                return false
            }
        }
    }
    return true
}

fun isEmailValid(email: String): Boolean {
    val pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
    val matcher = pattern.matcher(email)

    return matcher.matches()
}

fun openFilePicker(
    context: Activity,
    forImage: Boolean,
    resultCode: Int
) {
    // The image branch also offers camera capture through the given file provider authority, while
    // the video branch has no capture. Both branches allow one item and pass resultCode to
    // forResult, so the selection returns to the activity under that code.
    if (forImage) {
        Matisse.from(context)
            .choose(MimeType.ofImage())
            .showSingleMediaType(true)
            .capture(true)
            .captureStrategy(CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider","BaharUlIslam"))
            .theme(R.style.MatisseCustomStyle)
            .countable(false)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .imageEngine(Glide4Engine())
            .forResult(resultCode)
    } else {
        Matisse.from(context)
            .choose(MimeType.ofVideo())
            .showSingleMediaType(true)
            .theme(R.style.MatisseCustomStyle)
            .countable(false)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .imageEngine(Glide4Engine())
            .forResult(resultCode)
    }

}

fun showExitDialog( context: Context, listener: View.OnClickListener ) {
    val builder = AlertDialog.Builder(context)
    val customLayout: View = LayoutInflater.from(context).inflate(R.layout.dialog_close_app, null)
    val btnYes: TextView = customLayout.findViewById(R.id.btnYes)
    val btnNo: TextView = customLayout.findViewById(R.id.btnNo)
    builder.setView(customLayout)
    val dialog = builder.create()
    // The Yes button runs the caller's listener and does not dismiss the dialog itself, unlike the
    // login dialog below.
    btnYes.setOnClickListener(listener)
    btnNo.setOnClickListener { dialog.dismiss() }
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.show()
}

fun showNeedToLoginDialog( context: Context, listener: View.OnClickListener ) {
    val builder = AlertDialog.Builder(context)
    val customLayout: View = LayoutInflater.from(context).inflate(R.layout.dialog_need_to_login, null)
    val btnLogin: TextView = customLayout.findViewById(R.id.btnLogin)
    val btnNo: TextView = customLayout.findViewById(R.id.btnNo)
    builder.setView(customLayout)
    val dialog = builder.create()
    // Dismisses before calling the listener, so the dialog is already closing when the caller's
    // action runs.
    btnLogin.setOnClickListener {
        dialog.dismiss()
        listener.onClick(it)
    }
    btnNo.setOnClickListener { dialog.dismiss() }
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.show()
}

fun showCountryDialog(context: Context, listCountries: List<Countries>, listener: PhoneCountryCallback) {
    val options = arrayOfNulls<String>(listCountries.size)
    val countriesDialog = AlertDialog.Builder(context)
    val customTitle: View = LayoutInflater.from(context).inflate(R.layout.dialog_header, null)
    // Options share indices with listCountries, so the tapped index "which" maps back to the same
    // Countries entry.
    for (i in listCountries.indices) {
        options[i] = listCountries[i].name
    }
     countriesDialog.setCustomTitle(customTitle)
     countriesDialog.setItems(options) { dialog, which ->
         listener.onCountrySelect(listCountries[which])
         dialog?.dismiss()
     }
     countriesDialog.show()
}

fun getFlagByCode(context: Context, code: String): Int {
    return try {
        // The code is lowercased and prefixed, e.g. "PK" looks up the drawable "flag_pk".
        // getIdentifier returns 0 when no such drawable exists, so -1 comes only from an
        // exception.
        val resourceId = context.resources.getIdentifier(
            "flag_" + code.toLowerCase(Locale.ENGLISH),
            "drawable", context.packageName
        )
        resourceId
    } catch (e: Exception) {
        e.printStackTrace()
        -1
    }
}

 fun isOnline(context: Context?): Boolean {
    /**
     * checking internet and its type
     */
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Log.i("Internet", "NetworkCapabilities.TRANSPORT_CELLULAR")
                return true
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI")
                return true
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                Log.i("Internet", "NetworkCapabilities.TRANSPORT_ETHERNET")
                return true
            }
        }
    } else {
        return true
    }
    return false
}

 fun getCompressedImage(file: File?, context: Context): File? {
    return try {
        // Decode image size
        var o = BitmapFactory.Options()
        // The first pass only reads the image size into outWidth and outHeight, without decoding
        // any pixels.
        o.inJustDecodeBounds = true
        o.inSampleSize = 5
        var fis = FileInputStream(file)
        BitmapFactory.decodeStream(fis, null, o)
        fis.close()

        var scale = 1
        // Doubles the scale while halving once more still leaves both sides at least 70 px. For
        // example, with a 1000x800 image the scale goes 2, 4, 8, then stops because 1000/8/2 is
        // 62, so the image decodes at about 125x100.
        while (o.outWidth / scale / 2 >= 70 && o.outHeight / scale / 2 >= 70) {
            scale *= 2
        }

        // Decode with inSampleSize
        var o2 = BitmapFactory.Options()
        o2.inSampleSize = scale
        fis = FileInputStream(file)
        var bitmap = BitmapFactory.decodeStream(fis, null, o2)
        fis.close()
        // decodeStream returns null for undecodable data; no output file is made for it.
        if (bitmap == null) return null
        // The current time in milliseconds is used as the file name, so two calls in the same
        // millisecond would write to the same file.
        val name = System.currentTimeMillis().toString()
        val dirPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()
        val fileDir = File("$dirPath")
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        val path = "$fileDir/$name.jpg"
        val mFile = File(path)
        if (!mFile.exists()) {
            mFile.createNewFile()
        }
        val mFileOutputStream = FileOutputStream(mFile)
        // Quality 100 means the size saving comes only from the downsampling.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutputStream)
        mFileOutputStream.close()
        mFile

    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
