package com.torvinor.support.config

import com.google.gson.annotations.SerializedName

/**
 * Built by Gson from server_env_config.json. Gson does not enforce Kotlin nullability, so a
 * missing key can leave a non-null field holding null.
 */
data class EnvConfig(
    val env: Int,
    @SerializedName("app_id")
    val appId: Int,
    @SerializedName("app_key")
    val appKey: String,
    val horizontal: Boolean,
    val area: String,
    @SerializedName("channel_id")
    val channelId: Int,
    @SerializedName("cp_app_id")
    val gameBiz: String,
    @SerializedName("cp_app_key")
    val cpAppKey: String,

    @SerializedName("domain_prefix")
    val domainPrefix: String?,
    @SerializedName("api_sdk_domain")
    private val _apiSDKDomain: String,
    @SerializedName("game_api_domain")
    private val _gameApiDomain: String,
    @SerializedName("user_mihoyo_domain")
    private val _userDomain: String,
    @SerializedName("multi_language_domain")
    private val _multiLanguageDomain: String,
    @SerializedName("data_report_domain")
    private val _dataReportDomain: String,
    @SerializedName("activity_domain")
    private val _activityDomain: String,
    @SerializedName("kibana_domain")
    private val _kibanaDomain: String,
    @SerializedName("protocol_domain")
    private val _protocolDomain: String,
    @SerializedName("cdn_domain")
    private val _cdnDomain: String,
    @SerializedName("config_domain")
    private val _configDomain: String,
    @SerializedName("check_domain")
    private val _checkDomain: String,

    @SerializedName("url")
    val envConfigUrl: EnvConfigUrl,
) {
    val apiSDKDomain: String
        get() = "$_apiSDKDomain/"
    val gameApiDomain: String
        get() = "$_gameApiDomain/"
    /**
     * Returned without a trailing slash, unlike the other domains.
     */
    val userDomain: String
        get() = _userDomain
    val multiLanguageDomain: String
        get() = "$_multiLanguageDomain/"
    val cdnDomain: String
        get() = "$_cdnDomain/"
    val configDomain: String
        get() = "$_configDomain/"
    val activityDomain: String
        get() = "$_activityDomain/"
    val dataReportDomain: String
        get() = "$_dataReportDomain/"
    val checkDomain: String
        get() = "$_checkDomain/"

    fun isOversea(): Boolean = area != "cn"
}
