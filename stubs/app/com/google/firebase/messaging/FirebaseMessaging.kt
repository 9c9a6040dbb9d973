// Stand-in for Firebase Cloud Messaging (a push service, not served): records the topics the app
// subscribes to; no messages arrive.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task

class FirebaseMessaging private constructor() {
    val topics = mutableSetOf<String>()

    fun subscribeToTopic(topic: String): Task {
        topics.add(topic)
        return Task(true)
    }

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance() = instance
    }
}
