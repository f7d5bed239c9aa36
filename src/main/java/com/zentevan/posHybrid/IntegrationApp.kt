/*
 * Stores the logged-in profile as JSON under the "me" preference. It pushes the profile's settings
 * into AppManager at launch and after each save. The getters all read back that same entry, so
 * each call parses the JSON again and returns null when nothing is saved.
 */
package com.zentevan.posHybrid

import android.app.Application
import android.content.Context
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.models.MeModel
import com.zentevan.posHybrid.models.StoreModel
import com.zentevan.posHybrid.posApi.gson
import com.zentevan.posHybrid.utils.prefs

/**
 * Reads go through the context they are given, so a hand-made instance reads the saved login too.
 */
class IntegrationApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Reapplies a saved login at process start, because AppManager keeps these settings only
        // in memory.
        getMe(this)?.let { AppManager.applyProfile(this, it) }
    }

    fun saveMe(context: Context, me: MeModel) {
        // apply updates the in-memory preferences at once, so a getMe call right after this
        // already sees the new profile.
        context.prefs().edit().putString("me", gson.toJson(me)).apply()
        AppManager.applyProfile(context, me)
    }

    fun getMe(context: Context): MeModel? =
        context.prefs().getString("me", null)?.let { gson.fromJson(it, MeModel::class.java) }

    fun getStoreModel(context: Context): StoreModel? = getMe(context)?.store

    fun getStoreId(context: Context): String? = getStoreModel(context)?.id

    fun getCompanyId(context: Context): String? = getMe(context)?.companyId
}
