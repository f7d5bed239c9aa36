/*
 * Holds the signed-in profile as Compose state; it starts from the profile IntegrationApp reads
 * for the application, and updateMe swaps in a new state.
 */
package com.zentevan.posHybrid.viewModel

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.zentevan.posHybrid.IntegrationApp
import com.zentevan.posHybrid.models.MeModel

data class MeState(val me: MeModel? = null)

class MeViewModel(application: Application) : AndroidViewModel(application) {
    val state = mutableStateOf(MeState(IntegrationApp().getMe(application)))

    fun updateMe(profile: MeModel) {
        state.value = MeState(profile)
    }
}
