package com.landaren.combo.account.goods.constant

/** Where the goods list comes from: the product config's list_goods_work_mode 0, 1 or 2. */
enum class FetchGoodsWorkMode { ONLY_NORMAL_API, NORMAL_API_THEN_CDN, ONLY_CDN }
