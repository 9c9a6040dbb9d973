// Stand-in for Firebase Crashlytics (a crash-report service, not served): records whether the app
// asked for collection; nothing is sent.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var isCrashlyticsCollectionEnabled = false

    companion object {
        private val instance = FirebaseCrashlytics()

        fun getInstance() = instance
    }
}
