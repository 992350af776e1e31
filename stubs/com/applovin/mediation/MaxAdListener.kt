// Stand-in for the AppLovin MAX ad SDK, which is not rebuilt here: the types and listeners its callers use.
package com.applovin.mediation

class MaxAd

class MaxError

class MaxReward

interface MaxAdListener {
    fun onAdLoaded(p0: MaxAd)
    fun onAdLoadFailed(p0: String, p1: MaxError)
    fun onAdDisplayed(p0: MaxAd)
    fun onAdHidden(p0: MaxAd)
    fun onAdClicked(p0: MaxAd)
    fun onAdDisplayFailed(p0: MaxAd, p1: MaxError)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onRewardedVideoStarted(p0: MaxAd)
    fun onRewardedVideoCompleted(p0: MaxAd)
    fun onUserRewarded(p0: MaxAd, p1: MaxReward)
}
