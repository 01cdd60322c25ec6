/*
 * Runs the splash-screen startup check. A background coroutine fetches a force-update JSON from a
 * production or staging URL, chosen by the "staging" preference. It caches the body in default
 * preferences and falls back to that cache when the request fails. If the JSON's minimum build
 * exceeds the installed version code, the view shows the force update and startup stops. Otherwise
 * RazerDeviceManager is set up and the view is sent to the dashboard, reconnect or device
 * selection, with every view call switched to the main dispatcher.
 */
package com.daltanor.phonecooler.presenters

import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager.getDefaultSharedPreferences
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.ui.splash.SplashView
import com.daltanor.phonecooler.utils.AudioSharedDeviceUtil
import com.daltanor.phonecooler.utils.C
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class SplashPresenter(view: SplashView) : BasePresenter<SplashView>(view) {
    companion object {
        /**
         * Shared by both request methods, so responses cached up to 180 seconds old may be served
         * instead of hitting the network.
         */
        var cacheControl: CacheControl =
            CacheControl.Builder().maxAge(180, TimeUnit.SECONDS) //cache max age 3 mins
                .build()
        /**
         * Read timeout of 3 seconds, used only by getRequest.
         */
        var okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .writeTimeout(5000, TimeUnit.MILLISECONDS)
            .build()
        /**
         * Read timeout of 20 seconds, used only by getRequestShortTimeout, which is what the
         * startup check calls.
         */
        var okHttpClientshortTimeout: OkHttpClient = OkHttpClient.Builder()
            .readTimeout(20000, TimeUnit.MILLISECONDS)
            .writeTimeout(5000, TimeUnit.MILLISECONDS)
            .build()
    }

    @Throws(IOException::class)
    fun getRequest(url: String?): ByteArray? {
        val request = Request.Builder().cacheControl(cacheControl)
            .url(url!!)
            .build()

        // execute blocks the calling thread, and the body bytes are returned whatever the HTTP
        // status.
        val response = okHttpClient.newCall(request).execute()
        return response.body!!.bytes()
    }


    @Throws(IOException::class)
    fun getRequestShortTimeout(url: String?): ByteArray? {
        val request = Request.Builder().cacheControl(cacheControl)
            .url(url!!)
            .build()

        val response = okHttpClientshortTimeout.newCall(request).execute()
        // A non-2xx status becomes an IOException, which in onInit triggers the fallback to the
        // cached JSON.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Unexpected HTTP status " + response.code)
        }
        return response.body!!.bytes()
    }


    public override fun onInit(intent: Intent?) {
        super.onInit(intent)

        // Runs on the IO dispatcher because the request and preference commit block.
        GlobalScope.launch(Dispatchers.IO) {
            FirstConnectionPresenter.resetState()

            // Start time used by both non-dashboard routes to keep the splash up for at least one
            // second.
            val now = System.currentTimeMillis()
            val context = view()!!.context
            try {
                var setting = getDefaultSharedPreferences(context);
                var isStaging = setting.getBoolean("staging", C.isStagingDefault);
                var url = " https://mobile-assets-prod.example/forceupdate/app_force_update.json";

                if (isStaging) {
                    url = "https://mobile-assets-staging.example/forceupdate/app_force_update.json"
                }

                // Fall back to the last cached response when the request fails
                val jsonString = try {
                    val result: ByteArray = getRequestShortTimeout(url)!!
                    val string = String(result, Charsets.UTF_8)
                    // The fresh body is cached before parsing, so later failed requests reuse the
                    // last fetched JSON.
                    getDefaultSharedPreferences(context).edit()
                        .putString("forceUpdateCache", string).commit()
                    string
                } catch (e: Exception) {
                    // With nothing cached this yields an empty string, which JSONObject rejects,
                    // so the outer catch is reached.
                    getDefaultSharedPreferences(context).getString("forceUpdateCache", "")!!
                }
                val forceUpdateJson = JSONObject(jsonString)
                // On API 28+ longVersionCode is truncated to Int; older devices read versionCode.
                val version =
                    context.packageManager.getPackageInfo(context.packageName, 0).let {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            it.longVersionCode.toInt()
                        else
                            it.versionCode
                    }
                // For example, a minimum of 120 against installed 115 forces the update, while 120
                // against 120 proceeds.
                if (forceUpdateJson.getInt("min_android_build_version") > version) {
                    println("");
                    val android_market_url: String = forceUpdateJson.getString("android_market_url")
                    val android_direct_download_url: String =
                        forceUpdateJson.getString("android_direct_download_url")

                    withContext(Dispatchers.Main) {
                        view()?.showForceUpdate(android_market_url, android_direct_download_url)
                    }
                    // Skips device setup and routing entirely once the update screen is shown.
                    return@launch
                }

            } catch (e: Exception) {
                // A network failure with no cache, a missing key or bad JSON is only logged, and
                // startup continues as if no update were required.
                e.printStackTrace()
            }


            RazerDeviceManager.createInstance(view()?.context)
            AudioSharedDeviceUtil.checkForSharedResource(view()!!.context, true);

            if (RazerDeviceManager.getInstance().hasActiveEarbuds()) {
                if (RazerDeviceManager.getInstance().isConnected) {
                    withContext(Dispatchers.Main) {
                        view()?.stillConnectedGotoDashboard()
                    }
                } else {
                    // For example, if 300 ms have passed, the coroutine delays another 700 ms
                    // before routing.
                    if ((System.currentTimeMillis() - now) < 1000) {
                        delay(1000 - (System.currentTimeMillis() - now))
                    }
                    withContext(Dispatchers.Main) {
                        // Passes a new ArrayList built from the manager's audio devices.
                        view()?.gotoReconnect(ArrayList(RazerDeviceManager.getInstance().audioDevices))
                    }
                }
            } else {
                if ((System.currentTimeMillis() - now) < 1000) {
                    delay(1000 - (System.currentTimeMillis() - now))
                }
                withContext(Dispatchers.Main) {
                    view()?.gotoDeviceSelection()
                }
            }
        }
    }
}
