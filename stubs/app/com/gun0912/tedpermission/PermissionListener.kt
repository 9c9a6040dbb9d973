// Stand-in for TedPermission 2.x (not served in this API: the served 3.x needs a base artifact
// that is not served): the answer to a permission check.
package com.gun0912.tedpermission

interface PermissionListener {
    fun onPermissionGranted()

    fun onPermissionDenied(deniedPermissions: List<String>)
}
