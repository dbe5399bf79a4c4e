/*
 * Calls the user-agreement server for three remote operations: comparing protocol versions,
 * fetching marketing-agreement info and saving the user's marketing-agreement choice. Each method
 * builds its arguments into a map, reads UADomain.headers, creates a UAServerApi service against
 * UADomain.base and calls one endpoint. The call runs inside the map block, whose Result becomes
 * the method's return value. The object holds no state of its own between calls.
 */
package com.torvinor.module.ua.data.source.remote

import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.torvinor.module.ua.data.source.UARemoteDataSource
import com.landaRen.support.http.RequestUtils
import com.landaRen.support.http.Result
import com.landaRen.support.http.create
import com.landaRen.support.http.map

object UARemoteDataSourceImpl : UARemoteDataSource {

    override suspend fun compareProtocolVersion(
        appId: String?,
        language: String?,
        channelId: Int,
        major: Long,
        minimum: Long
    ): Result<UserAgreementInfoEntity> = map {
        // The numeric versions and channel id are sent as strings, while appId and language go in
        // as they are and may be null.
        val params = mutableMapOf(
            "app_id" to appId,
            "language" to language,
            "major" to major.toString(),
            "minimum" to minimum.toString(),
            "channel_id" to channelId.toString(),
        )
        val headers = UADomain.headers
        // A service instance is created anew on every call rather than kept in a field.
        create(UAServerApi::class.java, UADomain.base).compareProtocolVersion(
            params = params,
            headers = headers
        )
    }

    override suspend fun getMarketingAgreementInfo(
        uid: String?,
        token: String?,
        countryCode: String?
    ): Result<MarketingAgreementInfoEntity> = map {
        // The biz_key value is read from UAContext.gameBiz, so callers never pass it.
        val params = mapOf(
            "biz_key" to UAContext.gameBiz,
            "uid" to uid,
            "token" to token,
            "country_code" to countryCode,
        )
        val headers = UADomain.headers
        create(UAServerApi::class.java, UADomain.base).getAgreementInfo(
            params = params,
            headers = headers
        )
    }

    /**
     * The return type is inferred from the map block wrapping operateAgreement.
     */
    override suspend fun saveMarketingAgreementState(
        agreementId: Int,
        agreementVersion: Int,
        hasAgreed: Boolean,
        token: String?,
        uid: String?,
    ) = map {
        // The hasAgreed flag becomes "ACCEPT" when true and "DENY" when false; unlike the other
        // two calls, these values are sent as a request body built by RequestUtils.
        val params = mutableMapOf(
            "agreement_id" to agreementId,
            "agreement_version" to agreementVersion,
            "operation" to if (hasAgreed) "ACCEPT" else "DENY",
            "token" to token,
            "uid" to uid
        )
        val body = RequestUtils.generateRequestBody(params)
        val headers = UADomain.headers
        create(UAServerApi::class.java, UADomain.base).operateAgreement(
            body = body,
            headers = headers
        )
    }
}
