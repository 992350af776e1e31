// Stand-in for the AppLovin ad SDK, which is not rebuilt here: initialisation reports that it is done.
package com.applovin.sdk

import android.content.Context

class AppLovinSdkConfiguration

class AppLovinSdk private constructor() {
    fun setMediationProvider(provider: String) {
    }

    fun initializeSdk(listener: (AppLovinSdkConfiguration?) -> Unit) {
        listener(AppLovinSdkConfiguration())
    }

    companion object {
        private val instance = AppLovinSdk()

        fun getInstance(context: Context): AppLovinSdk = instance
    }
}
