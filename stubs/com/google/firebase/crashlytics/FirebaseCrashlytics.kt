// Stand-in for Firebase Crashlytics, whose SDK needs the project's Firebase config and Gradle plugins that
// can't run here: it logs each recorded exception.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun recordException(throwable: Throwable) {
        // Only logs, unlike Crashlytics, which reports to Firebase.
        Log.e("FirebaseCrashlytics", "recorded exception", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
