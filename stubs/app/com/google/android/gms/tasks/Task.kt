// Stand-in for Google Play services Tasks (comes with Firebase, not served): the result of a
// Firebase call, complete when returned.
package com.google.android.gms.tasks

class Task(val isSuccessful: Boolean) {
    fun addOnCompleteListener(listener: (Task) -> Unit) {
        listener(this)
    }
}
