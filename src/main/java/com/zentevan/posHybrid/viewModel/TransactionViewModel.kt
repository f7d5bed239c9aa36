package com.zentevan.posHybrid.viewModel

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.services.CloudApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class TransactionViewModel : ViewModel() {
    data class TransactionState(var transactionData: TransactionModel? = null, val isLoading: Boolean = false)

    // transactionData is also written in place, so every new state is shown even when equal
    val state = mutableStateOf(TransactionState(), neverEqualPolicy())

    fun clearState() {
        state.value = TransactionState()
    }

    fun setupTransactionData(data: TransactionModel) {
        state.value = state.value.copy(transactionData = data)
    }

    /**
     * Fetches the transaction and keeps it in the state. It blocks its caller, which may be the
     * composition, while the request runs on IO.
     */
    fun getTransactionData(id: String): TransactionModel? {
        val data = runBlocking(Dispatchers.IO) { CloudApi.call { transaction(id) } }.data
        data?.let { setupTransactionData(it) }
        return data
    }

    fun refreshTransaction() {
        val id = state.value.transactionData?.transactionId ?: return
        state.value = state.value.copy(isLoading = true)
        viewModelScope.launch {
            val data = withContext(Dispatchers.IO) { CloudApi.call { transaction(id) } }.data
            state.value = state.value.copy(transactionData = data ?: state.value.transactionData, isLoading = false)
        }
    }

    // Without an answer the receipt falls back to the data already shown
    suspend fun fetchPrintTransactionData(id: String): TransactionModel =
        CloudApi.call { transaction(id) }.data ?: state.value.transactionData ?: TransactionModel(transactionId = id)

    suspend fun transactionRefund(
        transactionData: TransactionModel,
        refundAmount: String,
        approvalCode: String,
        currency: String,
        gatewayId: String,
        transactionId: String,
    ): CloudApi.Res<TransactionModel>? =
        CloudApi.call { refund(transactionId, CloudApi.Refund(refundAmount, currency, gatewayId, approvalCode)) }

    suspend fun updateMerchantReference(orderId: String, merchantReference: String): CloudApi.Res<TransactionModel> =
        CloudApi.call { merchantReference(orderId, CloudApi.MerchantReference(merchantReference)) }

    suspend fun getQRCodeReceipt(transactionData: TransactionModel): String =
        CloudApi.call { receipt(transactionData.transactionId ?: "") }.data?.url ?: ""

    // Hands the receipt URL of the shown transaction, or "" without one, to onUrl on the main thread
    fun handleWebhookNotification(onUrl: (String) -> Unit) {
        val data = state.value.transactionData ?: return onUrl("")
        viewModelScope.launch {
            onUrl(withContext(Dispatchers.IO) { getQRCodeReceipt(data) })
        }
    }

    fun closeTransaction(transactionId: String, batchId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            CloudApi.call { close(transactionId, CloudApi.Close(batchId)) }.data?.let { setupTransactionData(it) }
        }
    }
}
