package com.zentevan.posHybrid.viewModel

import android.content.Context
import com.zentevan.posHybrid.IntegrationApp
import com.zentevan.posHybrid.models.MFALoginResult
import com.zentevan.posHybrid.models.MeModel
import com.zentevan.posHybrid.models.StoreModel
import com.zentevan.posHybrid.services.CloudApi

class LoginPageViewModel {
    suspend fun apiKeyLogin(context: Context, key: String): CloudApi.Res<MeModel> =
        saved(context, CloudApi.call { apiKeyLogin(CloudApi.ApiKeyLogin(key)) })

    /**
     * A challenge, or with an MFA code its answer, comes back as the token response; an access
     * token leads on to the user's stores, and a refusal becomes an unsuccessful store list.
     */
    suspend fun usernameLogin(user: String, password: String, mfaCode: String?, token: String?): MFALoginResult {
        val response = try {
            CloudApi.reqs.login(CloudApi.Login(user, password, mfaCode, token))
        } catch (e: Exception) {
            return MFALoginResult.StoreListResult(CloudApi.Res(false, e.message))
        }
        val body = response.body()
        val accessToken = body?.accessToken
        return when {
            mfaCode != null || body?.code == "MFA_CHALLENGE_REQUIRED" -> MFALoginResult.TokenResult(response)
            accessToken != null -> MFALoginResult.StoreListResult(storeLogin(accessToken))
            else -> MFALoginResult.StoreListResult(CloudApi.Res(false, body?.message ?: response.message()))
        }
    }

    suspend fun storeLogin(accessToken: String): CloudApi.Res<List<StoreModel>> {
        session = accessToken
        return CloudApi.call { stores("Bearer $accessToken") }
    }

    suspend fun getApikey(context: Context, store: StoreModel): CloudApi.Res<MeModel> =
        saved(context, CloudApi.call { storeApiKey("Bearer $session", store.id ?: "") })

    // A successful login keeps the profile with its API key, store and company
    private fun saved(context: Context, res: CloudApi.Res<MeModel>): CloudApi.Res<MeModel> {
        if (res.success) res.data?.let { IntegrationApp().saveMe(context, it) }
        return res
    }

    companion object {
        // The access token of the user name login, kept while the store is picked
        private var session: String? = null
    }
}
