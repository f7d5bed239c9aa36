/*
 * Loads and saves a store's QR payment code through CloudApi and exposes the outcome as Compose
 * state. Both public calls go through load. load sets isLoading at once, runs the request on the
 * IO dispatcher inside viewModelScope and then writes one new state with the result. storeId is
 * read again from IntegrationApp on every call.
 */
package com.zentevan.posHybrid.viewModel

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zentevan.posHybrid.IntegrationApp
import com.zentevan.posHybrid.models.QRCodeModel
import com.zentevan.posHybrid.services.CloudApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class QRCodeState(val qrCodeData: QRCodeModel? = null, val isLoading: Boolean = false, var msg: String = "")

class QRCodeViewModel(application: Application) : AndroidViewModel(application) {
    // With an amount the cloud gives a code for that amount, otherwise the store's own code
    var amount: String? = null

    val state = mutableStateOf(QRCodeState())

    /**
     * Falls back to an empty id when no store is saved, so the request is still sent.
     */
    private val storeId get() = IntegrationApp().getStoreId(getApplication()) ?: ""

    fun getCodeData() = load { qrCode(storeId, amount) }

    fun saveCodeData(name: String, subtitleName: String, isFixedAmount: Boolean, amount: String) =
        load { saveQrCode(storeId, QRCodeModel(name, subtitleName, isFixedAmount, amount)) }

    fun clearState() {
        state.value = QRCodeState()
    }

    private fun load(call: suspend CloudApi.Reqs.() -> CloudApi.Res<QRCodeModel>) {
        state.value = state.value.copy(isLoading = true)
        viewModelScope.launch {
            val res = withContext(Dispatchers.IO) { CloudApi.call(call) }
            // A failed request keeps the code shown before, because data falls back to the old
            // qrCodeData; isLoading is cleared either way.
            state.value = QRCodeState(res.data ?: state.value.qrCodeData, false, res.message.toString())
        }
    }
}
