/*
 * Shows the signed-in user's profile as fetched from the server and lets the user change the first
 * name, second name and profile image. onCreate checks connectivity and calls getDataFromServer,
 * and a response with code 200 goes to fillDataToView, which attaches the click listeners and
 * fills the fields and avatar. The edit button flips isInEditMode through toggleEditableFields,
 * and leaving edit mode calls updateProfile, which validates the names, uploads them, stores the
 * returned user data and fetches the profile again. In edit mode a tap on the avatar asks for
 * permissions and opens the picker, and onActivityResult keeps the chosen image as a multipart
 * part for the next update.
 */
package com.valvoto.bahar_ul_islam.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.abdularis.civ.AvatarImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.valvoto.bahar_ul_islam.R
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.models.LoginResponseModel
import com.valvoto.bahar_ul_islam.models.LoginUserData
import com.valvoto.bahar_ul_islam.utils.getCompressedImage
import com.valvoto.bahar_ul_islam.utils.isOnline
import com.valvoto.bahar_ul_islam.utils.openFilePicker
import com.valvoto.bahar_ul_islam.utils.saveLoginUserDataToPref
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.zhihu.matisse.Matisse

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.File
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

class FullProfileActivity : AppCompatActivity() {
    /**
     * Shared by the edit button and toggleEditableFields; a failed name check in updateProfile
     * sets it back to true.
     */
    private var isInEditMode: Boolean = false
    private var compressedFile: File? = null
    /**
     * Set only in onActivityResult and passed to every updateProfile call. It keeps its value
     * after an update, so it is sent with each later update too.
     */
    private var selectedProfileImagePart: MultipartBody.Part? = null
    /**
     * Singleton that supplies both the session credentials and the network calls.
     */
    private val dataManager: DataManager = DataManager.getInstance()


    var permissionListener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            // 102 is the request code handled in onActivityResult
            openFilePicker(this@FullProfileActivity, true, 102)
        }

        // On denial the picker is not opened, so the current image and selectedProfileImagePart
        // stay as they were.
        override fun onPermissionDenied(deniedPermissions: List<String>) {

        }
    }


    /**
     * When offline, only a toast is shown. setListeners runs from fillDataToView, so the edit and
     * back buttons get no listeners and the fields keep their layout defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_profile)
        val context = this@FullProfileActivity
        if (isOnline(context)) {
            getDataFromServer()
        } else {
            Toast.makeText(
                context,
                "Internet not available",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    /**
     * Runs after every successful fetch, including the fetch after an update. setOnClickListener
     * replaces the previous listener, so the listeners do not pile up.
     */
    private fun setListeners() {
        findViewById<TextView>(R.id.btnEditUpdateProfile)!!.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Going from view to edit mode only enables the fields. Going from edit to view
                // sends the update. The fields are disabled before validation, and a failed check
                // re-enables them.
                isInEditMode = !isInEditMode
                toggleEditableFields(isInEditMode)
                if (!isInEditMode) {
                    if (isOnline(this@FullProfileActivity)) {
                        // When offline, the mode stays "view" and the typed names stay in the
                        // fields without being sent.
                        updateProfile(selectedProfileImagePart)
                    } else {
                        Toast.makeText(
                            this@FullProfileActivity,
                            "Internet not available",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.ivBackButton)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
    /**
     * Wraps the base context so ViewPump can intercept inflation of this activity's views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * With a null userData, every field gets a null text and the avatar falls back to state 1 with
     * no letter set.
     */
    private fun fillDataToView(userData: LoginUserData?) {
        setListeners()
        findViewById<TextInputEditText>(R.id.etFirstName)!!.setText(userData?.fname)
        findViewById<TextInputEditText>(R.id.etSecondName)!!.setText(userData?.lname)
        findViewById<TextInputEditText>(R.id.etEmail)!!.setText(userData?.email)
        findViewById<TextInputEditText>(R.id.etPhone)!!.setText(userData?.mobile)
        // A missing name part is left out rather than shown as the text "null".
        findViewById<TextView>(R.id.tvUserName)!!.text = "${userData?.fname ?: ""} ${userData?.lname ?: ""}".trim()
        // state 2: show image
        findViewById<AvatarImageView>(R.id.ivProfileImage)?.setState(2)
        // Reapplies the current mode. After the fetch that follows an update, isInEditMode is
        // false, so the fields end up disabled.
        toggleEditableFields(isInEditMode)
        // A present URL goes to Picasso, and only a load error switches the avatar to the initial
        // letter. For example, fname "sara" shows "S", while an empty fname keeps whatever text
        // the avatar already had.
        if (userData?.profile_image != null) {
            Picasso.get().load(userData.profile_image).centerCrop().fit().into(findViewById<AvatarImageView>(R.id.ivProfileImage), object : Callback {
                override fun onSuccess() {
                }

                override fun onError(e: Exception?) {
                    if (!userData?.fname.isNullOrEmpty())
                        findViewById<AvatarImageView>(R.id.ivProfileImage)?.text = userData?.fname?.substring(0,1)?.uppercase(
                            Locale.ROOT)

                    // state 1: show initial letter
                    findViewById<AvatarImageView>(R.id.ivProfileImage)?.setState(1)
                }

            })

        }
        else {
            if (!userData?.fname.isNullOrEmpty())
                findViewById<AvatarImageView>(R.id.ivProfileImage)?.text = userData?.fname?.substring(0,1)?.uppercase(
                    Locale.ROOT)

            // state 1: show initial letter
            findViewById<AvatarImageView>(R.id.ivProfileImage)?.setState(1)
        }
    }

    /**
     * Only request code 102 with RESULT_OK is handled, and only the first returned path is used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102 && resultCode == RESULT_OK) {
            data?.let { intent ->
                val path = Matisse.obtainPathResult(intent)
                val file = File(path[0])

                if (file.exists()) {
                    findViewById<AvatarImageView>(R.id.ivProfileImage)!!.setState(2)
                    // The preview shows the original file, while the upload uses the compressed
                    // copy made below.
                    Glide.with(this).setDefaultRequestOptions(
                        RequestOptions()
                            .centerCrop()
                            .circleCrop()
                            .placeholder(R.drawable.profile_icon)
                            .error(R.drawable.profile_icon)
                    ).load(file.absolutePath)
                        .into(findViewById<AvatarImageView>(R.id.ivProfileImage)!!)
                    compressedFile = getCompressedImage(file, this@FullProfileActivity)
                    // If compression returns null, the part from an earlier pick is kept.
                    compressedFile?.let {
                        val reqFile: RequestBody =
                            RequestBody.create("multipart/form-data".toMediaTypeOrNull(), it)
                        // The form field is "upload_file", and the part carries the original
                        // file's name, not the compressed file's name.
                        selectedProfileImagePart = MultipartBody.Part.createFormData(
                            "upload_file",
                            file.name,
                            reqFile
                        )
                    }
                }
            }
        }
    }

    /**
     * Credentials come from the session, and a missing session sends empty strings for appuid and
     * token.
     */
    private fun getDataFromServer() {
        dataManager.getProfile(
            dataManager.getUserDataFromSession()?.appuid ?: "",
            dataManager.getUserDataFromSession()?.token ?: "",
            object : retrofit2.Callback<LoginResponseModel> {
                override fun onResponse(
                    call: Call<LoginResponseModel>,
                    response: Response<LoginResponseModel>
                ) {
                    // The check uses the code field in the body, not the HTTP status. A null body
                    // also falls into the else branch.
                    if (response.body()?.code == 200) {
                        fillDataToView(response.body()?.data)
                    } else {
                        Toast.makeText(
                            this@FullProfileActivity,
                            response.body()?.message,
                            Toast.LENGTH_SHORT
                        ).show()
                        Log.e("BAHAR_UL_ISLAM", response.toString())
                    }
                }

                // Runs for transport failures such as no connection, not for error codes returned
                // in a body.
                override fun onFailure(call: Call<LoginResponseModel>, t: Throwable) {
                    Toast.makeText(this@FullProfileActivity, "Data is missing", Toast.LENGTH_SHORT)
                        .show()
                    Log.e("BAHAR_UL_ISLAM", t.toString())
                }

            })

    }

    /**
     * The checks run in this order: first name empty, second name empty, then each trimmed name
     * shorter than 3. For example, "  " passes the empty check but fails the length check.
     */
    private fun updateProfile(
        file: MultipartBody.Part?
    ) {
        if (findViewById<TextInputEditText>(R.id.etFirstName)!!.text.toString().isEmpty()) {
            Toast.makeText(
                this@FullProfileActivity,
                "First name is missing",
                Toast.LENGTH_SHORT
            ).show()
            // Each refusal goes back to edit mode, so the user can correct the name.
            toggleEditableFields(true)
            return
        }
        if (findViewById<TextInputEditText>(R.id.etSecondName)!!.text.toString().isEmpty()) {
            Toast.makeText(
                this@FullProfileActivity,
                "Second name is missing",
                Toast.LENGTH_SHORT
            ).show()
            toggleEditableFields(true)
            return
        }

        // Names need at least 3 non-edge-space characters; "Al" is rejected, " Ali " passes, and
        // the trimmed text is what gets sent.
        if (findViewById<TextInputEditText>(R.id.etFirstName)!!.text.toString().trim().length < 3) {
            Toast.makeText(
                this@FullProfileActivity,
                "Invalid first name",
                Toast.LENGTH_SHORT
            ).show()
            toggleEditableFields(true)
            return
        }

        if (findViewById<TextInputEditText>(R.id.etSecondName)!!.text.toString().trim().length < 3) {
            Toast.makeText(
                this@FullProfileActivity,
                "Invalid second name",
                Toast.LENGTH_SHORT
            ).show()
            toggleEditableFields(true)
            return
        }

        // A null file sends the names without an image.
        dataManager.updateProfile(
            dataManager.getUserDataFromSession()?.appuid ?: "",
            dataManager.getUserDataFromSession()?.token ?: "",
            findViewById<TextInputEditText>(R.id.etFirstName).text.toString().trim(),
            findViewById<TextInputEditText>(R.id.etSecondName).text.toString().trim(),
            file,
            object : retrofit2.Callback<LoginResponseModel> {
                override fun onResponse(
                    call: Call<LoginResponseModel>,
                    response: Response<LoginResponseModel>
                ) {
                    // On success the data is written to preferences as JSON and then to the
                    // session. getDataFromServer reads appuid and token from the session, so the
                    // fetch that follows uses the returned token.
                    if (response.body()?.code == 200) {
                        Toast.makeText(
                            this@FullProfileActivity,
                            "Profile updated successfully",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        saveLoginUserDataToPref(this@FullProfileActivity, response.body()?.data?.appuid, response.body()?.data?.token, Gson().toJson(response.body()?.data))
                        // The !! holds because body() was just seen with code 200.
                        DataManager.getInstance().setUserDataInSession(response.body()!!.data)
                        getDataFromServer()
                    } else {
                        Toast.makeText(
                            this@FullProfileActivity,
                            response.body()?.message,
                            Toast.LENGTH_SHORT
                        ).show()
                        Log.e("BAHAR_UL_ISLAM", response.toString())
                    }

                }

                override fun onFailure(call: Call<LoginResponseModel>, t: Throwable) {
                    Toast.makeText(this@FullProfileActivity, "Request failed", Toast.LENGTH_SHORT)
                        .show()
                    Log.e("BAHAR_UL_ISLAM", t.toString())
                }
            }
        )
    }

    /**
     * Only the two name fields are switched, so email and phone stay as the layout sets them.
     */
    private fun toggleEditableFields(flag: Boolean) {
        isInEditMode = flag
        findViewById<TextInputEditText>(R.id.etFirstName)!!.isEnabled = isInEditMode
        findViewById<TextInputEditText>(R.id.etSecondName)!!.isEnabled = isInEditMode
        if (isInEditMode) {
            // The avatar is tappable only in edit mode. On grant, permissionListener opens the
            // picker with request code 102.
            findViewById<AvatarImageView>(R.id.ivProfileImage)!!.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    TedPermission.with(this@FullProfileActivity)
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage("If you reject permission, you can not use this service.\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .check()
                }

            })
            findViewById<TextView>(R.id.btnEditUpdateProfile).text = "Update Profile"
        } else {
            // Removing the listener stops a picker from opening in view mode.
            findViewById<AvatarImageView>(R.id.ivProfileImage)!!.setOnClickListener(null)
            findViewById<TextView>(R.id.btnEditUpdateProfile).text = "Edit Profile"
        }
        // Focus moves to the first name in both modes.
        findViewById<TextInputEditText>(R.id.etFirstName).requestFocus()
    }

}
