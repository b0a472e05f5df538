/*
 * Shows the React Native app component registered as "calvatix".
 */
package com.calvatix.app

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {
    override fun getMainComponentName(): String = "calvatix"
}
