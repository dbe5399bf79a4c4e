package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

/**
 * 重新激活账号的响应
 */
data class ReactivateInfoEntity(
    //是否需要重新激活
    @SerializedName("required")
    val required: Boolean,

    //重新激活账号获得的token
    @SerializedName("ticket")
    val ticket: String?,

    //   是否正在删除账号中
    @SerializedName("deleting_biz_account")
    val deletingBizAccount: Boolean?,

    //   需要激活的bindbiz
    @SerializedName("reactivate_biz")
    val reactivateBiz: String?,

    //   多少天后删除
    @SerializedName("delete_after_days")
    val deleteAfterDays: String?
)
