/*
 * Wraps AppLovin MAX rewarded and interstitial ads behind one shared instance and reports outcomes
 * to callers as 1 or -1. initSdk sets up the SDK first. initR and initI then each create one ad
 * object, attach a listener and start a load, sending load results to the callback passed to them.
 * showR stores its callback in rewardCallBack, so the rewarded listener built in initR can later
 * report a reward or a display failure to whoever asked to show. The load and show callbacks are
 * separate lambdas, so a caller of initR hears about loads but never about rewards.
 */
package com.ixlaZa.fillTheFridge

import android.app.Activity
import android.util.Log

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration

class CCGameAds {
    private var rewardedAd: MaxRewardedAd? = null
    private var mInterstitialAd: MaxInterstitialAd? = null
    /**
     * Set on each showR and read by the rewarded listener; until the first showR it is null, so
     * reward or display events reach no caller.
     */
    private var rewardCallBack: ((data: Int) -> Unit)? = null

    companion object {
        private var instance: CCGameAds? = null
        fun getInstance(): CCGameAds {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CCGameAds()
                    }
                }
            }
            return instance!!
        }

    }

    // Start Game Function
    // Initializes the AppLovin SDK with MAX mediation and reports 1 when done
    fun initSdk(context: Activity, admobInitCallBack: (data: Int) -> Unit) {
        AppLovinSdk.getInstance( context ).setMediationProvider( "max" );
        AppLovinSdk.getInstance( context ).initializeSdk( { configuration: AppLovinSdkConfiguration? ->
            admobInitCallBack.invoke(1)
        } )


    }
    /**
     * Expects initSdk to have finished; before this runs, rewardedAd is null and showR answers -1
     * at once.
     */
    fun initR(context: Activity, admobInitCallBack: (data: Int) -> Unit) {
        Log.i("cc_info", "initR")

        rewardedAd = MaxRewardedAd.getInstance("YOUR_REWARDED_AD_UNIT_ID", context)
        rewardedAd!!.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(p0: MaxAd) {
                Log.i("cc_info", "onAdLoaded")
                admobInitCallBack.invoke(1)
            }

            override fun onRewardedVideoStarted(p0: MaxAd) {
            }

            override fun onRewardedVideoCompleted(p0: MaxAd) {
            }

            // Load failures go to the callback from initR, not to the one from showR.
            override fun onAdLoadFailed(p0: String, p1: MaxError) {
                admobInitCallBack.invoke(-1)
            }

            override fun onAdDisplayed(p0: MaxAd) {
            }

            override fun onAdHidden(p0: MaxAd) {
            }

            override fun onAdClicked(p0: MaxAd) {
            }

            // Tells the most recent showR caller that the ad could not be displayed.
            override fun onAdDisplayFailed(p0: MaxAd, p1: MaxError) {
                if (rewardCallBack != null) {
                    rewardCallBack!!.invoke(-1)
                }
            }

            // Tells the most recent showR caller that the reward was earned; a later showR
            // replaces the callback that receives this.
            override fun onUserRewarded(p0: MaxAd, p1: MaxReward) {
                if (rewardCallBack != null) {
                    rewardCallBack!!.invoke(1)
                }
            }
        })
        rewardedAd!!.loadAd();

    }


    fun showR(context: Activity, admobInitCallBack: (data: Int) -> Unit) {
        // rewardedAd is non-null once initR has run, whether or not a load has finished.
        if (rewardedAd != null) {
            Log.i("cc_info", "show")
            rewardCallBack = admobInitCallBack
            rewardedAd!!.showAd()
        }else{
            Log.i("cc_info", "show faile")
            admobInitCallBack.invoke(-1)
        }


    }

    fun initI(context: Activity, admobInitCallBack: (data: Int) -> Unit) {

        // Each call builds a new interstitial and listener, replacing the previous object.
        mInterstitialAd = MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", context)
        mInterstitialAd!!.setListener(object : MaxAdListener {
            override fun onAdLoaded(p0: MaxAd) {
                admobInitCallBack.invoke(1)
            }

            override fun onAdLoadFailed(p0: String, p1: MaxError) {
                admobInitCallBack.invoke(-1)
            }

            override fun onAdDisplayed(p0: MaxAd) {
            }

            override fun onAdHidden(p0: MaxAd) {
            }

            override fun onAdClicked(p0: MaxAd) {
            }

            // Display failures go to the callback from initI, because showI registers none with
            // the listener.
            override fun onAdDisplayFailed(p0: MaxAd, p1: MaxError) {
                admobInitCallBack.invoke(-1)
            }


        })
        mInterstitialAd!!.loadAd()

    }

    /**
     * Reports 1 as soon as showAd is requested, without waiting for display or hide events.
     */
    fun showI(context: Activity, admobInitCallBack: (data: Int) -> Unit) {
        if (mInterstitialAd != null) {
            mInterstitialAd?.showAd()
            admobInitCallBack.invoke(1)
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
            admobInitCallBack.invoke(-1)
        }
    }
    // End Game Function

}
