/*
 * Creates a QR code transaction in the cloud from an amount, code, store id and optional merchant
 * reference, suspending the caller while the request runs on IO.
 */
package com.zentevan.posHybrid.viewModel

import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.services.CloudApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TransQrCodePageViewModel {
    suspend fun createTransaction(amount: String, code: String, storeId: String, merchantReference: String?): CloudApi.Res<TransactionModel> =
        withContext(Dispatchers.IO) {
            CloudApi.call { qrCodeTransaction(CloudApi.QRCodeTransaction(amount, code, storeId, merchantReference)) }
        }
}
