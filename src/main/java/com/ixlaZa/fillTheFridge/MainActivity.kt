/*
 * Hosts an HTML5 game in a full-screen WebView and links it to native ads, saved progress and a
 * store rating prompt. onCreate reads a Base64 JSON table from the assets that maps requested file
 * names to asset paths, then builds the WebView, whose client answers matching requests from the
 * assets instead of the network. The page calls native code through `call`, exposed as
 * "Android_CY", with command strings, and the activity answers by evaluating window functions in
 * the page. rewardState and interState mark whether an ad is loaded; each is reset before a load,
 * set to 1 on success, and a failed load retries after five seconds.
 */
package com.ixlaZa.fillTheFridge

import android.net.Uri
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdView
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.random.Random
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Name of the asset under Game/ that holds the Base64-encoded file table.
     */
    private var config = "JGxRkTd"
    /**
     * Maps requested file names to asset paths; assigned before gameViewInit runs, and read on
     * every intercepted request.
     */
    private lateinit var gameConfigInfo:JSONObject

    lateinit var fillTheFirdgeView : WebView
    private var mAdView: AdView? = null

    /**
     * 1 only after initR reported a loaded rewarded ad; set back to 0 whenever a new load starts.
     */
    private var rewardState = 0
    /**
     * Same readiness flag for the interstitial, driven by initIntersAd.
     */
    private var interState = 0

    /**
     * Created only when the user has not rated yet, which is why onDestroy checks isInitialized
     * before cancelling it.
     */
    private lateinit var rateTimer :Timer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // requestFeature has to come before setContentView, or Android throws once content has
        // been added.
        window.requestFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_main)

        // Any argument longer than one character takes the loading path.
        loadGameConfig("swjcj")

        initAdmob()

    }

    override fun onDestroy() {
        super.onDestroy()
        if (::rateTimer.isInitialized) rateTimer.cancel()
    }
    /////加载游戏配置表
    @OptIn(ExperimentalEncodingApi::class)
    fun loadGameConfig(state:String) {
        // An argument of zero or one character skips loading and shows "Config Read Failed" in the
        // noAds text view.
        if (state.length > 1){
            Log.i("cc_log", "Game/" + config)
            val inputStream = assets.open("Game/" + config)
            val jsonStr = inputStream.bufferedReader().use { it.readText() }
            Log.i("cc_log",Base64.decode(jsonStr).toString(Charsets.UTF_8))
            // The asset is Base64 text, so it is decoded to UTF-8 before it is parsed as JSON.
            gameConfigInfo = JSONObject(Base64.decode(jsonStr).toString(Charsets.UTF_8))

            // The view is set up only after gameConfigInfo exists, because request interception
            // reads it.
            gameViewInit()
        } else {
            val mDialog = findViewById<TextView>(R.id.noAds)
            mDialog.text = "Config Read Failed"
            mDialog.visibility = View.VISIBLE
        }
    }


    /**
     * The WebView calls this on its bridge thread, not the UI thread, so all work is posted with
     * runOnUiThread.
     */
    @JavascriptInterface
    fun call(name: String) {
        Log.i("cc_log_call", name)
        runOnUiThread {

            // A positive flag counts as a finished video: the page gets videoDone and the
            // interstitial cooldown restarts. A fresh rewarded ad is loaded either way.
            if (name == "onShowVideoAD") {
                if (rewardState == 1) {
                    CCGameAds.getInstance().showR(this) { flag ->
                        runOnUiThread {
                            Log.i("cc_info", "当前激励视频收到的值为" + flag)
                            if (flag > 0) {
                                CCDataSave.getInstance().saveLastShowInterDate(this, Date().time)
                                fillTheFirdgeView.evaluateJavascript("javascript:window.videoDone()", null)
                            }
                            initReward()
                        }
                    }
                } else {
                    fillTheFirdgeView.evaluateJavascript("javascript:window.videoFault()", null)
                    initReward()
                }
            }
            ////展示插屏
            if (name == "onShowInsertAD") {
                // Example: first launch at T. At T+4 min the call returns here. At exactly T+5 min
                // (300000 ms) neither this check nor the next one matches, so only the cooldown
                // applies.
                if (Date().time - CCDataSave.getInstance().getFirstComeDate(this) < (60000 * 5)) {
                    return@runOnUiThread
                }
                // From 5 to 10 minutes after first launch, nextInt(2) returns 0 or 1, so about
                // half of the requests are dropped.
                if (Date().time - CCDataSave.getInstance().getFirstComeDate(this) > (60000 * 5) && Date().time - CCDataSave.getInstance().getFirstComeDate(this) < (60000 * 10) && Random.nextInt(2) != 1) {
                    return@runOnUiThread
                }
                // Two-minute cooldown, also restarted by rewarded videos. For example, a video at
                // 12:00 blocks interstitials until 12:02.
                if (Date().time - CCDataSave.getInstance().getLastShowInterDate(this) < (60000 * 2)) {
                    return@runOnUiThread
                }
                // If no interstitial is loaded, nothing happens and the page gets no reply.
                if (interState == 1) {
                    CCGameAds.getInstance().showI(this) { flag ->
                        if (flag == 1) {
                            CCDataSave.getInstance().saveLastShowInterDate(this, Date().time)
                        }
                        runOnUiThread {
                            initIntersAd()
                            Log.i("TAG", "当前插屏值为" + flag)
                        }
                    }
                }

            }
            ////初始化完毕
            if (name == "sdkInitDone") {

                // Each sdkInitDone may schedule the rate prompt; see isShowRate.
                isShowRate()

                val oldUnlockUserData = CCDataSave.getInstance().getUnlockData(this)
                // Empty unlock data is treated as a first launch. Recording the date here starts
                // the five-minute interstitial grace period.
                if (oldUnlockUserData == "") {
                    CCDataSave.getInstance().saveFirstComeDate(this, Date().time)
                    fillTheFirdgeView.evaluateJavascript("javascript:window.adjustLocalStorage()", null)
                } else {
                    // JSONObject.quote turns the saved text into an escaped, quoted JavaScript
                    // string literal.
                    fillTheFirdgeView.evaluateJavascript("javascript:window.loadWebGame(" + JSONObject.quote(oldUnlockUserData) + ")", null)
                }

            }
            //////跳转别的游戏
            if (name == "show_moregame_0") {
                // Same flow as onShowVideoAD, but a rewarded video leads to locationElseGame.
                if (rewardState == 1) {
                    CCGameAds.getInstance().showR(this) { flag ->
                        runOnUiThread {
                            Log.i("cc_info", "当前激励视频收到的值为" + flag)
                            if (flag > 0) {
                                CCDataSave.getInstance().saveLastShowInterDate(this, Date().time)
                                fillTheFirdgeView.evaluateJavascript("javascript:window.locationElseGame()", null)
                            }
                            initReward()
                        }
                    }
                } else {
                    fillTheFirdgeView.evaluateJavascript("javascript:window.videoFault()", null)
                    initReward()
                }
            }
            // Matched with contains because the message carries a payload after "$".
            if (name.contains("startLocalStorage")) {
                readOldUserData(name)
            }
            // goToGoogleRate is the else branch of this check only, so a message containing
            // currentUnlockUrl never opens the store.
            if (name.contains("currentUnlockUrl")) {
                setUsersData(name)
            } else if (name == "goToGoogleRate") {
                try {
                    // The rated flag is saved before the launch, so isShowRate stops scheduling
                    // the prompt even if no store app opens. Launch exceptions are swallowed.
                    CCDataSave.getInstance().saveRateUserData(this, true)
                    val uri = Uri.parse("market://details?id=" + getPackageName())
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(goToMarket)
                } catch (e: java.lang.Exception) {
                }
            }
        }
    }

    //读取旧玩家进程
    fun readOldUserData(data: String) {
        Log.i("cc_log11", data);
        // Example: "startLocalStorage$12" splits into two parts, so "12" is saved and sent to the
        // page. With no "$" or more than one, the game loads with ''.
        val strs = data.split("$")
        if (strs.size == 2) {

            val levelIndex = strs[1]
            CCDataSave.getInstance().saveUnlockData(this, levelIndex)
            fillTheFirdgeView.evaluateJavascript("javascript:window.loadWebGame(" + JSONObject.quote(levelIndex) + ")", null)
        } else {
            fillTheFirdgeView.evaluateJavascript("javascript:window.loadWebGame('')", null)
        }

    }

    //记录过关记录
    fun setUsersData(data: String) {
        // Example: "currentUnlockUrl$3" stores "3" with no reply to the page. Malformed messages
        // are ignored.
        val strs = data.split("$")
        if (strs.size == 2) {
            val levelIndex = strs[1]
            CCDataSave.getInstance().saveUnlockData(this, levelIndex)
        }
    }

    fun gameViewInit() {
        fillTheFirdgeView = findViewById<WebView>(R.id.gameView)
        // DOM and database storage let the page keep its own localStorage data.
        fillTheFirdgeView.settings.setDomStorageEnabled(true)
        fillTheFirdgeView.settings.databaseEnabled = true
        fillTheFirdgeView.settings.javaScriptEnabled = true
        fillTheFirdgeView.settings.allowContentAccess = true
        fillTheFirdgeView.settings.allowFileAccess = true
        fillTheFirdgeView.settings.allowFileAccessFromFileURLs = true
        fillTheFirdgeView.webChromeClient = WebChromeClient()
        fillTheFirdgeView.webViewClient = WebViewClient()
        fillTheFirdgeView.webViewClient = object : WebViewClient() {

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // Returning null lets the WebView load the favicon normally.
                if (request?.url.toString().contains("favicon.ico")){
                    return null
                }
                // Only requests under the game's base address are served from the assets; all
                // others go to the network.
                if (request?.url.toString().contains("https://assets-host-01.example/game/B_Game5/")) {
                    try {
                        // drop the 44-character base URL prefix, leaving the asset name
                        var fileName = request?.url.toString().substring(44)
                        // Example: "my%20pic.png?id=3" becomes "my pic.png", the key looked up in
                        // the table.
                        fileName = fileName.replace("%20", " ").replace("?id=3", "")
                        // Names missing from the table fall back to normal network loading.
                        val filePath = try{ gameConfigInfo.getString(fileName) }catch (e:Exception) {
                            return super.shouldInterceptRequest(view, request)
                            }
                        // Takes the text between the first and second dot, for example
                        // "index.html" gives "html".
                        val fileSuffix = fileName.split(".")[1]

                        val inputStream = assets.open("Game/" + filePath)

                        // JSON assets hold extra text after the CY_INDENTI_RIN marker; only the
                        // part before its first occurrence is served.
                        if (fileSuffix == "json" ) {
                            val jsonStr = inputStream.bufferedReader().use { it.readText() }
                            val data = jsonStr.split("CY_INDENTI_RIN")[0]
                            return WebResourceResponse("text/plain", "UTF-8", ByteArrayInputStream(data.toByteArray()))
                        } else if (fileSuffix == "html") {
                            return WebResourceResponse(
                                "text/html", "UTF-8",
                                inputStream
                            )
                        } else if (fileName.contains(".css")) {
                            return WebResourceResponse(
                                "text/css", "UTF-8",
                                inputStream
                            )
                        } else if (fileName.contains(".png")) {
                            return WebResourceResponse(
                                "image/png", "UTF-8",
                                inputStream
                            )
                        } else if (fileName.contains(".js")) {
                            return WebResourceResponse(
                                "application/x-javascript", "UTF-8",
                                inputStream
                            )
                        } else if (fileName.contains(".jpg")) {
                            return WebResourceResponse(
                                "image/jpg", "UTF-8",
                                inputStream
                            )
                        } else if (fileName.contains(".jpeg")) {
                            return WebResourceResponse(
                                "image/jpeg", "UTF-8",
                                inputStream
                            )
                        } else if (fileName.contains(".ico")) {
                            return WebResourceResponse(
                                "image/png", "UTF-8",
                                inputStream
                            )
                        } else if (fileName.contains(".mp3")) {
                            return WebResourceResponse(
                                "audio/x-mpeg", "UTF-8",
                                inputStream
                            )
                        } else if (fileName.contains(".json")) {
                            return WebResourceResponse(
                                "text/plain", "UTF-8",
                                inputStream
                            )
                        } else {
                            return WebResourceResponse(
                                "text/plain", "UTF-8",
                                inputStream
                            )
                        }
                    } catch (e:IOException){//// 文件没找到
                        // A table entry whose asset cannot be opened falls back to the network.
                        return super.shouldInterceptRequest(view, request)
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }
        }
        // Registered before loadUrl so the interface exists when the page's scripts first run.
        fillTheFirdgeView.addJavascriptInterface(this, "Android_CY")
        // This page lies under the intercepted base address, so index.html itself is served from
        // the assets when the table lists it.
        fillTheFirdgeView.loadUrl("https://assets-host-01.example/game/B_Game5/Game/index.html?id=3")
        fillTheFirdgeView.addJavascriptInterface(this, "Android_CY")
    }

    fun initAdmob() {
        // Ads are loaded only if the SDK reports 1; otherwise both flags stay 0, and show requests
        // get videoFault or no reply.
        CCGameAds.getInstance().initSdk(this) { isInit ->
            if (isInit == 1) {
                initReward()
                initIntersAd()

            }
        }
    }

    /**
     * 初始化插屏
     */
    fun initIntersAd() {
        // Reset first, so no show is attempted while a load is pending.
        interState = 0
        CCGameAds.getInstance().initI(this) { flag ->
            if (flag > 0) {
                interState = 1
            } else {
                // After a failure, a one-shot timer retries on the UI thread after 5000 ms. Each
                // retry may schedule another, with no upper limit.
                val tt = Timer()
                tt.schedule(object : TimerTask() {
                    override fun run() {
                        this@MainActivity.runOnUiThread { this@MainActivity.initIntersAd() }
                        // Cancelling after the single run ends the timer's thread.
                        tt.cancel()
                    }
                }, 5000L)
            }
        }
    }

    fun isShowRate() {
        if (!CCDataSave.getInstance().getRateUserData(this)) {
            // 7 × 60 × 1000 = 420000 ms, so showRateview runs seven minutes after sdkInitDone for
            // users who have not rated.
            rateTimer = Timer("RateTimer", false);
            rateTimer.schedule(object : TimerTask() {
                override fun run() {
                    this@MainActivity.runOnUiThread { fillTheFirdgeView.evaluateJavascript("javascript:window.showRateview()", null) }
                    rateTimer.cancel()
                }
            }, 7 * 60 * 1000L)
        }
    }

    /**
     * 初始化奖励
     */
    fun initReward() {
        // Rewarded counterpart of initIntersAd, with the same reset and five-second retry.
        rewardState = 0
        CCGameAds.getInstance().initR(
            this
        ) { flag ->
            if (flag > 0) {
                rewardState = 1
            } else {
                val tt = Timer()
                tt.schedule(object : TimerTask() {
                    override fun run() {
                        this@MainActivity.runOnUiThread { this@MainActivity.initReward() }
                        tt.cancel()
                    }
                }, 5000L)
            }
        }
    }
}
