@file:JvmName("AppConfigExtensionsKt")

package com.velrotor.reader.base.utils.android

import com.velrotor.reader.base.utils.AppConfig
import org.json.JSONArray
import org.json.JSONObject

/** Readers for the kiosk and audio parts of the app configuration. */

fun getKioskId(config: JSONObject): String = config.optString("id")

/** The kiosk's place in the nav drawer ("index"), -1 when it has none. */
fun getKioskIndex(kiosk: JSONObject): Int = kiosk.optInt("index", -1)

/** The kiosk items of a configuration: the menu's "kiosk" group (only the global one has it). */
fun getKiosks(config: JSONObject): JSONArray = config.optJSONObject("menu")?.optJSONArray("kiosk") ?: JSONArray()

/** An "audio" object's kiosk id; null when it has none. */
fun getAudioKioskId(audio: JSONObject): String? = audio.optString("kiosk_id").ifBlank { null }

/** An "audio" object's region id; null when it has none. */
fun getAudioRegionId(audio: JSONObject): String? = audio.optString("region_id").ifBlank { null }

/**
 * Null when the configuration has no "audio_universe" object.
 */
fun getAudioUniverseConfig(appConfig: AppConfig): JSONObject? = appConfig.getJson().optJSONObject("audio_universe")

/**
 * A missing "customer" or "catalog" becomes an empty string, never null.
 */
fun getAudioConfiguration(appConfig: AppConfig): AudioConfiguration? = getAudioUniverseConfig(appConfig)?.let {
    AudioConfiguration(it.optString("customer"), it.optString("catalog"))
}
