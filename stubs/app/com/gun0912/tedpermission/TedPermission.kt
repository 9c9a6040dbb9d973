// Stand-in for TedPermission 2.x (not served in this API: the served 3.x needs a base artifact
// that is not served): grants when the permissions are held, otherwise asks the system and, if
// they are still not held, shows the denied message and reports them denied.
package com.gun0912.tedpermission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class TedPermission private constructor(private val context: Context) {
    private var listener: PermissionListener? = null
    private var deniedMessage: String? = null
    private var permissions: Array<out String> = emptyArray()

    fun setPermissionListener(listener: PermissionListener) = apply { this.listener = listener }

    fun setDeniedMessage(deniedMessage: String) = apply { this.deniedMessage = deniedMessage }

    fun setPermissions(vararg permissions: String) = apply { this.permissions = permissions }

    fun check() {
        var denied = notHeld()
        if (denied.isNotEmpty() && context is Activity) {
            ActivityCompat.requestPermissions(context, denied.toTypedArray(), 0)
            denied = notHeld()
        }
        if (denied.isEmpty()) {
            listener?.onPermissionGranted()
        } else {
            deniedMessage?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
            listener?.onPermissionDenied(denied)
        }
    }

    private fun notHeld() = permissions.filter {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    }

    companion object {
        fun with(context: Context) = TedPermission(context)
    }
}
