/*
 * Keeps a small set of push notification titles as a JSON map in its own SharedPreferences file,
 * pairing each title with the epoch milliseconds when it was last added, and reports the set to a
 * server. addTitle loads the map, inserts or refreshes the title, saves it and calls
 * registerTitles with the comma-joined keys; getJoinedTitles returns the same joined form without
 * adding anything. loadTitles is the only reader of the stored map and prunes entries 60 or more
 * days old, writing the pruned map back, so both callers see only recent titles. Once five titles
 * are stored, a new one evicts the one with the smallest timestamp.
 */
package com.velrotor.reader.base.custom.autopush

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.R
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.Utils
import java.io.IOException
import java.lang.reflect.Type
import java.util.Calendar
import java.util.concurrent.TimeUnit
import okhttp3.Response

/**
 * Holds no instance state; all storage and the network call live in the companion object, so
 * callers use it statically.
 */
class IxveliaRegisterPushTitle {

    companion object {

        private val TAG = IxveliaRegisterPushTitle::class.java.simpleName
        /**
         * A private preferences file that holds only the serialized titles map. It is opened from
         * ContextHolder.container.context when the companion object is first initialized, and
         * loadTitles and saveTitles both go through it.
         */
        val preferences: SharedPreferences = ContextHolder.container.context.getSharedPreferences("push_notification_titles",
        Context.MODE_PRIVATE)

        private val moshi: Moshi = Moshi.Builder().build()
        /**
         * The value argument is the boxed Long because a parameterized type needs a reference type
         * there; the resulting adapter reads and writes a JSON object mapping each title to
         * milliseconds.
         */
        private val mapType: Type = Types.newParameterizedType(MutableMap::class.java, String::class.java, Long::class.javaObjectType)
        val mapAdapter: JsonAdapter<Map<String, Long>> = moshi.adapter<Map<String, Long>>(mapType)

        /**
         * Goes through loadTitles, so expired titles are pruned and saved before joining; keys
         * come out in the map's iteration order, separated by commas with no spaces.
         */
        fun getJoinedTitles(): String {
            val pushTitlesMap = loadTitles()
            return if (pushTitlesMap.isNotEmpty()) {
                pushTitlesMap.keys.joinToString(",")
            } else {
                ""
            }
        }

        /**
         * Fills the push registration URL template from the app resources. It uses the device
         * token stored under registration_id in reader_preferences, the URL-encoded titles and the
         * push_categories preference, then sends a single request. Uri.encode also escapes the
         * commas from the joined titles, so the whole list is carried as one encoded value.
         */
        fun registerTitles(pushNotificationTitles: String) {
            val readerSharedPreferences = ContextHolder.container.context.getSharedPreferences(
                "reader_preferences", Context.MODE_PRIVATE
            )
            val deviceTokenString = readerSharedPreferences.getString("registration_id", "")
            val deviceId = ""
            val appResources = ContextHolder.container.appResources
            val pushNotificationCategories = ReaderPreferenceUtilities.getString("push_categories", "")
            val encodedPushNotificationTitles = Uri.encode(pushNotificationTitles)
            val encodedPushNotificationState = Uri.encode(deviceId)
            val encodedPushNotificationCategories = Uri.encode(pushNotificationCategories)
            val replace = Replace.`in`(appResources.getString(R.string.notification_push_register))
            // addDefaultReplacements runs first, and then each placeholder name in the template is
            // swapped for its value before the string is built.
            val url = URLHelper.addDefaultReplacements(replace)
                .replace("TOKEN", deviceTokenString)
                .replace("TITLES", encodedPushNotificationTitles)
                .replace("STATES", encodedPushNotificationState)
                .replace("CATEGORIES", encodedPushNotificationCategories)
                .build()
                .toString()
            // Declared outside the try so that finally can close it. If executeRequest throws, it
            // is still null when closed, and an IOException ends here without reaching the caller.
            var response: Response? = null
            try {
                response = URLHelper.executeRequest(url, false)
                // TODO: handle the response?
            } catch (e: IOException) {
                // TODO: handle exception
            } finally {
                Utils.closeQuietly(response)
            }
        }

        /**
         * Stamps the title with the current epoch milliseconds, so adding an existing title
         * refreshes its age instead of duplicating it. The map is saved and the whole list is
         * registered again on every call, even when only a timestamp changed.
         */
        fun addTitle(title: String) {
            val currentTime = Calendar.getInstance().time.time
            var pushTitlesMap = loadTitles()
            // An empty map always has room, so the size limit in putTitle only matters once titles
            // exist.
            if (pushTitlesMap.isNotEmpty()) {
                pushTitlesMap = putTitle(pushTitlesMap, title, currentTime)
            } else {
                pushTitlesMap[title] = currentTime
            }
            val pushTitles = if (pushTitlesMap.isNotEmpty()) {
                saveTitles(pushTitlesMap)
                pushTitlesMap.keys.joinToString(",")
            } else {
                ""
            }
            registerTitles(pushTitles)
        }

        /**
         * Below five entries the title is simply put, which also refreshes a duplicate. At five or
         * more, eviction applies: with titles a to e stamped 100 to 500, adding f at 600 removes a
         * and leaves b to f.
         */
        private fun putTitle(pushTitlesMap: MutableMap<String, Long>, title: String, currentTime: Long): MutableMap<String, Long> {
            return if (pushTitlesMap.size < 5) {
                pushTitlesMap[title] = currentTime
                pushTitlesMap
            } else {
                putTitleReplacingOldest(pushTitlesMap, title, currentTime)
            }
        }

        /**
         * A title that is already present only gets the new time, so the size stays the same.
         * Otherwise the oldest entry is removed before insertion. If no oldest entry can be found,
         * the map is returned unchanged and the new title is not stored.
         */
        private fun putTitleReplacingOldest(pushTitlesMap: MutableMap<String, Long>, title: String, currentTime: Long): MutableMap<String, Long> {
            if (pushTitlesMap.containsKey(title)) {
                pushTitlesMap[title] = currentTime
            } else {
                val oldestKey = findOldestTitle(pushTitlesMap)
                if (oldestKey != null) {
                    pushTitlesMap.remove(oldestKey)
                    pushTitlesMap[title] = currentTime
                }
            }
            return pushTitlesMap
        }

        /**
         * Scans linearly for the smallest timestamp, starting from the first key. The map must not
         * be empty, and putTitleReplacingOldest only calls this at size five or more. Because the
         * comparison is a strict less-than, ties keep the earlier key in iteration order. Any null
         * value stops the search, logs which key held it and returns null.
         */
        private fun findOldestTitle(pushTitlesMap: Map<String, Long>): String? {
            var oldestKey = pushTitlesMap.keys.toTypedArray()[0]
            for (key in pushTitlesMap.keys) {
                val currentTimeValue = pushTitlesMap[key]
                val oldTimeValue = pushTitlesMap[oldestKey]

                if (currentTimeValue != null && oldTimeValue != null) {
                    if (currentTimeValue < oldTimeValue) {
                        oldestKey = key
                    }
                } else {
                    when {
                        currentTimeValue == null && oldTimeValue == null -> Log.e(TAG, "pushTitlesMap value for key $key and $oldestKey are null!")
                        currentTimeValue == null -> Log.e(TAG, "pushTitlesMap value for key $key is null!")
                        else -> Log.e(TAG, "pushTitlesMap value for key $oldestKey is null!")
                    }
                    return null
                }
            }
            return oldestKey
        }

        private fun loadTitles(): MutableMap<String, Long> {
            // A missing key or an empty stored string leaves a fresh empty map. A parse failure
            // that raises IOException is printed and also leaves the map empty.
            val pushTitlesJson = preferences.getString("push_notification_titles_hash_map", "")

            var pushTitlesMap = mutableMapOf<String, Long>()
            if (pushTitlesJson != null && pushTitlesJson.isNotEmpty()) {
                try {
                    val map: Map<String, Long>? = mapAdapter.fromJson(pushTitlesJson)
                    if (map != null) {
                        pushTitlesMap = map.toMutableMap()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                if (pushTitlesMap.isNotEmpty()) {
                    val currentTime: Long = Calendar.getInstance().time.time
                    // Iterate over a copy of the keys since expired entries are removed from the map
                    for (key in pushTitlesMap.keys.toList()) {
                        val value = pushTitlesMap[key]
                        if (value != null) {
                            val timePassed = currentTime - value
                            // TimeUnit.convert truncates, so an entry 59 days and 23 hours old
                            // counts as 59 days and stays, while one exactly 60 days old is
                            // removed. A timestamp in the future gives a negative age and is kept.
                            val remove = TimeUnit.DAYS.convert(timePassed, TimeUnit.MILLISECONDS) >= 60
                            if (remove) {
                                // Each removal is written back at once, so the stored JSON matches
                                // the pruned map even when the caller never saves.
                                pushTitlesMap.remove(key)
                                // TODO: Investigate why we actually save the new set
                                saveTitles(pushTitlesMap)
                            }
                        }
                    }
                }
            }
            return pushTitlesMap
        }

        /**
         * Overwrites the whole stored map with its JSON form. apply() updates the in-memory
         * preferences immediately and writes to disk in the background, so a following loadTitles
         * already sees the change.
         */
        private fun saveTitles(pushTitlesMap: Map<String, Long>) {
            val valueAsString = mapAdapter.toJson(pushTitlesMap)
            val editor = preferences.edit()
            editor.putString("push_notification_titles_hash_map", valueAsString)
            editor.apply()
        }
    }
}
