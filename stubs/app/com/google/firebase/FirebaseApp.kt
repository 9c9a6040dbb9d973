// Stand-in for Firebase (push and crash-report services, not served): the stand-in services
// need no connection, so there is nothing to initialise.
package com.google.firebase

import android.content.Context

object FirebaseApp {
    fun initializeApp(context: Context) {}
}
