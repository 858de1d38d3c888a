package co.solvilix.android.threeds.core

import android.content.Context
import java.util.UUID

/**
 * One SDK app id per installation: made on first use and kept in SharedPreferences.
 */
internal class SdkAppIdManager(context: Context) {
    private val preferences =
        context.applicationContext.getSharedPreferences("threeds_sdk", Context.MODE_PRIVATE)

    /**
     * The first call stores a new id with commit, which writes before returning. Later calls
     * return that stored id.
     */
    fun getSdkAppId(): String = preferences.getString(KEY, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY, it).commit() }

    private companion object {
        const val KEY = "sdk_app_id"
    }
}
