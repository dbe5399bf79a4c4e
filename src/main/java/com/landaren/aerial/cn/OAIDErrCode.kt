/*
 * Result codes passed to IOAIDHelperListener and appended to "error_" in the OAID marker;
 * CALL_INIT_ERROR_* values are matched against InitSdk's return value, REFLECT_INIT_* flag
 * failures on the reflective path.
 */
package com.landaren.aerial.cn

const val CALL_INIT_SKIP_ANDROID_10 = 1000001

const val CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE = 1008611
const val CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE = 1008612
const val CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE = 1008613
const val CALL_INIT_ERROR_CERT_ERROR_CODE = 1008616
const val CALL_INIT_ERROR_SDK_CALL_ERROR_CODE = 1008615

const val REFLECT_INIT_ERROR_CALLBACK_ARGS_NULL = 2001
const val REFLECT_INIT_ERROR_OTHER = 2002
const val REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL = 2003
const val REFLECT_INIT_ERROR_ID_EMPTY = 2004
const val GET_OAID_SUCCEED_CODE = 2000
