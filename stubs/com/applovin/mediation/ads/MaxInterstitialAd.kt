// Stand-in for the AppLovin MAX ad SDK, which is not rebuilt here: every load is filled, on the main
// thread after loadAd returns; showing a loaded ad reports it displayed (a rewarded one also
// started, completed and rewarded), then hidden, and uses it up; showing none reports a failure.
package com.applovin.mediation.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

open class MaxFullscreenAd {
    private var listener: MaxAdListener? = null
    private var loadedAd: MaxAd? = null

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            val ad = MaxAd()
            loadedAd = ad
            listener?.onAdLoaded(ad)
        }
    }

    fun showAd() {
        val ad = loadedAd
        if (ad == null) {
            listener?.onAdDisplayFailed(MaxAd(), MaxError())
            return
        }
        loadedAd = null
        listener?.onAdDisplayed(ad)
        (listener as? MaxRewardedAdListener)?.apply {
            onRewardedVideoStarted(ad)
            onRewardedVideoCompleted(ad)
            onUserRewarded(ad, MaxReward())
        }
        listener?.onAdHidden(ad)
    }
}

class MaxInterstitialAd(adUnitId: String, activity: Activity) : MaxFullscreenAd()

class MaxRewardedAd private constructor() : MaxFullscreenAd() {
    companion object {
        private val instances = HashMap<String, MaxRewardedAd>()

        fun getInstance(adUnitId: String, activity: Activity): MaxRewardedAd =
            instances.getOrPut(adUnitId) { MaxRewardedAd() }
    }
}
