/*
 * Loads a store's gateway codes from the cloud and publishes them through LiveData.
 */
package com.zentevan.posHybrid.viewModel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zentevan.posHybrid.models.GatewayResponseModel
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GatewayViewModel : ViewModel() {
    val gatewayCodes = MutableLiveData<GatewayResponseModel?>()

    suspend fun fetchGatewayCodes(companyId: String, storeId: String, context: Context) {
        // The request runs on IO, but the result is set on the caller's dispatcher. Call this from
        // the main thread, as LiveData.setValue requires. A failure shows a toast with its message
        // and keeps the old value.
        val res = withContext(Dispatchers.IO) { CloudApi.call { gateways(companyId, storeId) } }
        if (res.success) gatewayCodes.value = res.data else Utils.toastMessage(context, res.message.toString())
    }
}
