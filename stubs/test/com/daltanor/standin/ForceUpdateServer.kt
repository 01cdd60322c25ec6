// Stand-in for the force-update server: serves forceupdate/app_force_update.json from a file on this machine.
package com.daltanor.standin

import com.daltanor.phonecooler.presenters.SplashPresenter
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * A local MockWebServer that answers GET /forceupdate/app_force_update.json with the file's
 * content, read at each request (404 when the file is missing). [start] points the app's request at
 * it: SplashPresenter.okHttpClientshortTimeout becomes the same client with an interceptor that
 * sends every request to this server, path kept.
 */
class ForceUpdateServer private constructor(val json: File) {

    companion object {
        const val PATH = "/forceupdate/app_force_update.json"

        /** The file in stubs/test/resources (Surefire sets `basedir` to the project folder). */
        val DEFAULT_JSON = File(System.getProperty("basedir") ?: ".", "stubs/test/resources/forceupdate/app_force_update.json")

        @JvmStatic
        @JvmOverloads
        fun start(json: File = DEFAULT_JSON): ForceUpdateServer = ForceUpdateServer(json).apply { begin() }
    }

    val server = MockWebServer()
    private lateinit var appClient: OkHttpClient

    /** Requests served so far. */
    val requestCount: Int get() = server.requestCount

    /** Gives the app back its own client and stops the server. */
    fun stop() {
        presenterClient = appClient
        server.shutdown()
    }

    private fun begin() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.method == "GET" && request.requestUrl?.encodedPath == PATH && json.isFile)
                    MockResponse().setHeader("Content-Type", "application/json").setBody(json.readText())
                else MockResponse().setResponseCode(404)
        }
        server.start()
        appClient = presenterClient
        presenterClient = appClient.newBuilder().addInterceptor { chain ->
            val here = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(here).build())
        }.build()
    }

    private var presenterClient: OkHttpClient
        get() = SplashPresenter.okHttpClientshortTimeout
        set(value) { SplashPresenter.okHttpClientshortTimeout = value }
}
