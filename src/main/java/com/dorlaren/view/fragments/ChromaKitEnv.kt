package com.dorlaren.view.fragments

import android.app.Application
import org.json.JSONObject
import java.io.IOException

/** Library settings read from the app's assets (ASSET_FILE); empty when the app ships none. */
object ChromaKitEnv {
    const val ASSET_FILE = "chromakit.json"

    @Volatile
    var settings: JSONObject = JSONObject()
        private set

    fun readFromJson(application: Application): JSONObject {
        settings = try {
            JSONObject(application.assets.open(ASSET_FILE).bufferedReader().use { it.readText() })
        } catch (e: IOException) {
            JSONObject()
        }
        return settings
    }
}
