package com.landaren.combo.account.antiaddiction

import com.landaren.combo.common.ComboNetClient

/** The anti-addiction report's body. */
class ReportResultConfig(params: HashMap<String, Any?>) : ComboNetClient.RequestConfig(params)
