/*
 * Robolectric tests that play the game page's part: each sends a command through MainActivity.call
 * and reads the reply from the last JavaScript the WebView evaluated. start() builds a fresh
 * activity for each use. The CCDataSave singleton keeps what one activity saved, so a second
 * start() in the same test sees that progress, rating and ad dates. send idles the main looper
 * after the call so that work posted there has run before the page is read.
 */
package com.ixlaZa.fillTheFridge

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.util.Date
import java.util.Timer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The URL prefix the activity loads and its WebViewClient maps onto the app's assets; the game
     * page is base plus "Game/index.html?id=3".
     */
    private val base = "https://assets-host-01.example/game/B_Game5/"
    private val save = CCDataSave.getInstance()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The activity's reply to the page, or null if it has evaluated nothing yet.
     */
    private fun MainActivity.page() = shadowOf(fillTheFirdgeView).lastEvaluatedJavascript

    private fun MainActivity.send(name: String): String? {
        call(name)
        // Without this, replies the activity posts to the main thread would not yet show in
        // page().
        shadowOf(Looper.getMainLooper()).idle()
        return page()
    }

    @Test
    fun startLoadsTheGameWithTheBridge() {
        val activity = start()
        val view = shadowOf(activity.fillTheFirdgeView)
        assertSame(activity, view.getJavascriptInterface("Android_CY"))
        assertEquals(base + "Game/index.html?id=3", view.lastLoadedUrl)
    }

    @Test
    fun gameFilesAreServedFromAssetsByTheConfig() {
        val activity = start()
        val client = activity.fillTheFirdgeView.webViewClient
        fun get(url: String) = client.shouldInterceptRequest(activity.fillTheFirdgeView, webRequest(url))
        val page = get(base + "Game/index.html?id=3")!!
        assertEquals("text/html", page.mimeType)
        assertTrue(page.data.readBytes().contentEquals(activity.assets.open("Game/index.html").readBytes()))
        // A null response lets the WebView fetch the URL itself: a file that is not served, a
        // missing one and another host all fall through.
        assertNull(get(base + "Game/favicon.ico"))
        assertNull(get(base + "Game/missing.html"))
        assertNull(get("https://elsewhere.example/game/B_Game5/Game/index.html"))
    }

    @Test
    fun sdkInitDoneAsksForOldProgressOnceThenLoadsTheSavedOne() {
        val first = start()
        // On a first visit nothing is saved, so the page is asked for its own stored progress, and
        // the first-visit date is recorded.
        assertEquals("javascript:window.adjustLocalStorage()", first.send("sdkInitDone"))
        assertTrue(save.getFirstComeDate(first) > 0)
        // "$" separates a command from its argument; it is escaped here only because Kotlin
        // strings treat "$" as a template.
        first.send("startLocalStorage\$level 2")
        assertEquals("javascript:window.loadWebGame(\"level 2\")", start().send("sdkInitDone"))
    }

    @Test
    fun startLocalStorageSavesAndLoadsTheOldProgress() {
        val activity = start()
        // The quote is escaped inside the JavaScript string literal, but the raw text is what gets
        // saved.
        assertEquals("javascript:window.loadWebGame(\"a\\\"b\")", activity.send("startLocalStorage\$a\"b"))
        assertEquals("a\"b", save.getUnlockData(activity))
        // With no argument the reply passes an empty single-quoted string.
        assertEquals("javascript:window.loadWebGame('')", activity.send("startLocalStorage"))
    }

    @Test
    fun currentUnlockUrlSavesProgressThatARestartRestores() {
        val activity = start()
        activity.send("currentUnlockUrl\$3")
        // A command with no argument leaves the saved "3" in place, as the restart below shows.
        activity.send("currentUnlockUrl")
        assertEquals("javascript:window.loadWebGame(\"3\")", start().send("sdkInitDone"))
    }

    @Test
    fun goToGoogleRateOpensTheStoreAndStopsTheRatingPrompt() {
        val activity = start()
        activity.send("goToGoogleRate")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.ixlaZa.fillTheFridge", intent.dataString)
        assertTrue(save.getRateUserData(activity))
        val rated = start()
        rated.send("sdkInitDone")
        assertNull(rateTimer(rated))
    }

    @Test
    fun sdkInitDoneStartsTheRatingPromptForAUserWhoHasNotRated() {
        val activity = start()
        activity.send("sdkInitDone")
        val timer = rateTimer(activity)
        assertNotNull(timer)
        // Cancelled so the timer thread does not outlive the test.
        timer!!.cancel()
    }

    /**
     * Reads the private field by reflection; null means no rating prompt was scheduled.
     */
    private fun rateTimer(activity: MainActivity) =
        MainActivity::class.java.getDeclaredField("rateTimer").apply { isAccessible = true }.get(activity) as Timer?

    @Test
    fun onShowVideoADRewardsThenFaultsUntilTheNextAdLoads() {
        val activity = start()
        // call is used without idling, so the reload that follows a shown ad has not run when the
        // second request arrives, and it fails.
        activity.call("onShowVideoAD")
        assertEquals("javascript:window.videoDone()", activity.page())
        assertTrue(save.getLastShowInterDate(activity) > 0)
        activity.call("onShowVideoAD")
        assertEquals("javascript:window.videoFault()", activity.page())
    }

    @Test
    fun showMoreGameShowsARewardedAdThenLeaves() {
        assertEquals("javascript:window.locationElseGame()", start().send("show_moregame_0"))
    }

    @Test
    fun onShowInsertADKeepsItsDistanceFromTheFirstVisitAndTheLastAd() {
        val activity = start()
        val now = Date().time
        // First visit one minute ago: no ad is shown and the last-ad date stays 0.
        save.saveFirstComeDate(activity, now - 60000)
        activity.send("onShowInsertAD")
        assertEquals(0L, save.getLastShowInterDate(activity))

        // An old first visit but an ad one minute ago still blocks it; an ad three minutes ago
        // lets it show and stamps the current time.
        save.saveFirstComeDate(activity, now - 11 * 60000)
        save.saveLastShowInterDate(activity, now - 60000)
        activity.send("onShowInsertAD")
        assertEquals(now - 60000, save.getLastShowInterDate(activity))

        save.saveLastShowInterDate(activity, now - 3 * 60000)
        activity.send("onShowInsertAD")
        assertTrue(save.getLastShowInterDate(activity) >= now)
    }

    @Test
    fun aConfigStateOfOneCharacterShowsConfigReadFailed() {
        val activity = start()
        // A one-character config state makes the activity show its error text.
        activity.loadGameConfig("s")
        val noAds = activity.findViewById<TextView>(R.id.noAds)!!
        assertEquals(View.VISIBLE, noAds.visibility)
        assertEquals("Config Read Failed", noAds.text.toString())
    }
}
