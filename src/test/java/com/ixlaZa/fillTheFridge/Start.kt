package com.ixlaZa.fillTheFridge

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** A page's request for url, as the WebView hands it to its WebViewClient. */
fun webRequest(url: String): WebResourceRequest = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * The start command: runs MainActivity under Robolectric and plays the game page's part, a line of
 * standard input at a time: `GET <url>` asks the WebViewClient for url, any other line is sent to
 * MainActivity.call. JUnitCore runs it and ends the JVM at the end of the input.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun play() {
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = shadowOf(activity.fillTheFirdgeView)
        println("loaded: " + page.lastLoadedUrl)
        generateSequence(::readLine).forEach { line ->
            if (line.startsWith("GET ")) {
                val response = activity.fillTheFirdgeView.webViewClient
                    .shouldInterceptRequest(activity.fillTheFirdgeView, webRequest(line.substring(4)))
                println(if (response == null) "falls through" else response.mimeType + "\n" + response.data.reader().readText())
            } else {
                activity.call(line)
            }
            shadowOf(Looper.getMainLooper()).idle()
            println("page: " + page.lastEvaluatedJavascript)
        }
    }
}
