/*
 * Loads the goods list from the normal API, from the CDN, or from the API with a CDN fallback,
 * chosen by the list_goods_work_mode config value. The API path rejects an empty auth key and
 * treats a reply without goods_list as a failure. In fallback mode it hands the same inputs to the
 * CDN path on a network error. The CDN path filters the full list locally by the requested ids and
 * types and flags goods the role level is too low for. Every outcome reaches the caller through
 * one GoodsPlatformCallBack, and CDN results, even successful ones, arrive through onFailed with
 * code 1000.
 */
package com.landaren.combo.account.goods

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.trace.MDKTracker
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.landaren.combo.account.AccountModule
import com.landaren.combo.account.goods.constant.FetchGoodsWorkMode
import com.landaren.combo.account.goods.repository.RemoteRepo
import com.landaren.combo.account.goods.repository.RemoteRequestGoodsCallBack
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.utils.JSONHelper

object GoodsPlatform {

     /**
      * Both id and type lists arrive as JSON array strings; authKey and authKeyVersion are used
      * only on the API path.
      */
     fun fetchGoods(
            authKey: String?,
            authKeyVersion: String?,
            currency: String?,
            goodsIdList: String?,
            goodsTypeList: String?,
            callback: GoodsPlatformCallBack
        ) {
            var workMode: FetchGoodsWorkMode = FetchGoodsWorkMode.ONLY_NORMAL_API
            // The setting may be numeric text, so it is parsed as a double and truncated: "1.0"
            // gives 1, NORMAL_API_THEN_CDN, and "2.7" gives 2, ONLY_CDN.
            val workModeStr = ConfigCenter.prodConfig().getConfig()["list_goods_work_mode"]
                ?.toString()

            try {
                // A missing setting leaves the level null, and any level other than 0, 1 or 2
                // keeps the ONLY_NORMAL_API default.
                val workModeLevel = workModeStr?.toDouble()?.toInt()
                when (workModeLevel) {
                    0 -> {
                        workMode = FetchGoodsWorkMode.ONLY_NORMAL_API
                    }
                    1 -> {
                        workMode = FetchGoodsWorkMode.NORMAL_API_THEN_CDN
                    }
                    2 -> {
                        workMode = FetchGoodsWorkMode.ONLY_CDN
                    }
                }
            } catch (e: NumberFormatException) {
                // Text that is not a number is only logged, and the default mode stays.
                ComboLog.w("list goods work mode format error:$e")
            }
            when (workMode) {
                FetchGoodsWorkMode.ONLY_NORMAL_API -> {
                    fetchGoodsFromRemote(
                        authKey,
                        authKeyVersion,
                        currency,
                        goodsIdList,
                        goodsTypeList,
                        callback = callback
                    )
                }
                FetchGoodsWorkMode.ONLY_CDN -> {
                    fetchGoodsFromCDN(currency, goodsIdList, goodsTypeList, callback)
                }
                // Passing true lets a network failure of the API call continue on the CDN.
                FetchGoodsWorkMode.NORMAL_API_THEN_CDN -> {
                    fetchGoodsFromRemote(
                        authKey,
                        authKeyVersion,
                        currency,
                        goodsIdList,
                        goodsTypeList,
                        true,
                        callback
                    )
                }
            }


        }

        private fun fetchGoodsFromRemote(
            authKey: String?,
            authKeyVersion: String?,
            currency: String?,
            goodsIdList: String?,
            goodsTypeList: String?,
            needRequestCDNAfter: Boolean = false,
            callback: GoodsPlatformCallBack
        ) {
            // An empty or null key fails at once with -1, without any request, after tracing the
            // failure.
            if (authKey.isNullOrEmpty()) {
                MDKTracker.traceGoodsPlatform(
                    3,
                    -1
                )
                callback.onFailed(
                    -1,
                    "auth_key is empty",
                    null
                )
            } else {
                val stringListGsonType = object : TypeToken<ArrayList<String>?>() {}.type
                // The JSON strings are parsed into lists here because the API call takes lists,
                // while the CDN path keeps the raw strings and parses them again itself.
                val goodsIdListSafe: List<String>? =
                    JSONHelper.fromJSON(goodsIdList ?: "", stringListGsonType)

                val goodsTypeListSafe: List<String>? =
                    JSONHelper.fromJSON(goodsTypeList ?: "", stringListGsonType)


                RemoteRepo.requestGoods(
                    authKey, authKeyVersion, currency, goodsIdListSafe,
                    goodsTypeListSafe,
                    object : RemoteRequestGoodsCallBack {
                        override fun onSuccess(data: JsonObject?) {
                            // A reply counts as success only when it has a goods_list member;
                            // anything else is traced and reported as -1.
                            if (data != null && data.has("goods_list")) {
                                callback.onSuccess(data)
                            } else {
                                MDKTracker.traceGoodsPlatform(
                                    3,
                                    -1
                                )
                                callback.onFailed(
                                    -1,
                                    "server response null",
                                    null
                                )
                            }
                        }

                        override fun onFailed(code: Int, message: String?, netError: Boolean) {
                            // Only network errors in fallback mode go to the CDN; server-side
                            // errors are reported even in that mode.
                            if (needRequestCDNAfter && netError) {
                                // on network errors fall back to the CDN
                                fetchGoodsFromCDN(
                                    currency,
                                    goodsIdList,
                                    goodsTypeList,
                                    callback
                                )
                            } else {
                                // The raw server code is traced before any mapping.
                                MDKTracker.traceGoodsPlatform(
                                    3,
                                    code
                                )
                                //未知错误的统一code 103

                                if (code in 4000..4999)
                                    // Codes 4000 to 4999 reach the caller as 103: for 4012 the
                                    // caller gets 103 with the server message, or "goods platform
                                    // error,error code 4012" when the message is null; other codes
                                    // pass through unchanged.
                                    callback.onFailed(
                                        103,
                                        message ?: "goods platform error,error code $code",
                                        null
                                    )
                                else
                                    callback.onFailed(code, message ?: "error unknown", null)

                            }

                        }
                    }

                )
            }

        }

        /**
         * Requests the CDN list by currency only and filters it here by the same id and type JSON
         * strings; being public, it can be called without going through the work mode.
         */
        fun fetchGoodsFromCDN(
            currency: String?,
            goodsIdList: String?,
            goodsTypeList: String?,
            callback: GoodsPlatformCallBack
        ) {
            RemoteRepo.requestGoodsFromCDN(
                currency,
                object : RemoteRequestGoodsCallBack {
                    override fun onSuccess(data: JsonObject?) {
                        if (data != null && data.has("goods_list")) {
                            // The loop removes items from this array in place, so data itself
                            // becomes the filtered result handed back.
                            val originalGoodsList = data.getAsJsonArray("goods_list")

                            val stringListGsonType = object : TypeToken<ArrayList<String>?>() {}.type
                            val goodsIdListSafe: ArrayList<String>? =
                                JSONHelper.fromJSON(goodsIdList ?: "", stringListGsonType)

                            val goodsTypeListSafe: ArrayList<String>? =
                                JSONHelper.fromJSON(goodsTypeList ?: "", stringListGsonType)
                            val listIterator = originalGoodsList.iterator()
                            while (listIterator.hasNext()) {
                                val goodsItem = listIterator.next().asJsonObject
                                val goodsID = goodsItem.get("goods_id")?.asString
                                val goodsType = goodsItem.get("goods_type")?.asString
                                // An empty or unparsed id list keeps every id, while a non-empty
                                // one drops goods whose goods_id is not in it, so ids ["a"] keep
                                // only goods_id "a". Type filtering runs only on goods the id
                                // check kept.
                                if (goodsIdListSafe!=null&& goodsIdListSafe.size > 0 && !goodsIdListSafe.contains(
                                        goodsID
                                    )
                                ) {
                                    listIterator.remove()
                                } else if (goodsTypeListSafe != null && goodsTypeListSafe.size>0 && !goodsTypeListSafe.contains(
                                        goodsType
                                    )
                                ) {
                                    listIterator.remove()
                                }else {
                                    // Read for each kept item; a role level that is not an integer
                                    // skips the level check.
                                    val roleLevelSafe = AccountModule.getRoleLevel().toIntOrNull()
                                    var levelMin: Int? = null
                                    if (goodsItem.has("level_min")) {
                                        levelMin = goodsItem.get("level_min").asInt
                                    }
                                    // Goods whose level_min is above the role level stay in the
                                    // list but are marked ineligible with code 1: level 10 with
                                    // level_min 20 is marked, level 20 is not.
                                    if (roleLevelSafe != null && levelMin != null) {
                                        if (roleLevelSafe < levelMin) {
                                            goodsItem.addProperty(
                                                "purchase_eligible",
                                                false
                                            )
                                            goodsItem.addProperty(
                                                "purchase_ineligible_code",
                                                1
                                            )
                                        }
                                    }

                                }
                            }
                            // CDN请求成功

                            callback.onFailed(
                                1000,
                                "cdn request success",
                                data
                            )
                        } else {
                            callback.onFailed(
                                -1,
                                "cdn response null",
                                null
                            )
                        }
                    }

                    // The CDN error code and network flag are dropped, so the caller always sees
                    // -1 here.
                    override fun onFailed(code: Int, message: String?, netError: Boolean) {
                        callback.onFailed(
                            -1,
                            message ?: "error unknown",
                            null
                        )
                    }
                }
            )
        }


}
