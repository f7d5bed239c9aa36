/*
 * The result of an MFA login step: either the store list or a raw token response.
 */
package com.zentevan.posHybrid.models

import com.zentevan.posHybrid.services.CloudApi
import retrofit2.Response

sealed class MFALoginResult {
    data class StoreListResult(val response: CloudApi.Res<List<StoreModel>>) : MFALoginResult()
    data class TokenResult(val response: Response<TokenModel>) : MFALoginResult()
}
