// Stand-in for React Native's Android host (com.facebook.react), whose runtime needs its native libraries
// and can't run on a JVM: plain classes with only the members this app calls.
package com.facebook.react

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
}

open class ReactNativeHost(application: Application) {
    val reactInstanceManager = ReactInstanceManager(application)
}

/**
 * The React Native side runs in one context over the application, from when a React screen starts it; in a
 * process that the system starts for a push, there is none.
 */
class ReactInstanceManager(val application: Application) {
    var currentReactContext: ReactContext? = null
        internal set
}

open class ReactContext(base: Context) : ContextWrapper(base)

/** The screen that hosts the JavaScript app's main component; here it shows nothing. */
open class ReactActivity : AppCompatActivity() {
    protected open fun getMainComponentName(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reactInstanceManager = (application as ReactApplication).reactNativeHost.reactInstanceManager
        // The context is set at once here, unlike React Native, which builds it in the background
        // after loading the JavaScript bundle.
        reactInstanceManager.currentReactContext = ReactContext(reactInstanceManager.application)
    }
}
