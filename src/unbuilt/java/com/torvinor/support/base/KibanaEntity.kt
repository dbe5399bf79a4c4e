/*
 * Describes one stored event row: an id, the is_aes flag showing whether data is encrypted, and
 * the JSON payload, which carries the @AESFiled mark.
 */
package com.torvinor.support.base

import com.torvinor.support.base.annotations.AESFiled
import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table
import com.landaRen.support.db.annotation.Unique

@Table(name = "mihoyo_kibana")
class KibanaEntity {

    @Id
    @Unique
    var id: Int = 0

    @Column(column = "is_aes")
    var isAes: Boolean = false

    @AESFiled
    var data: String? = ""

    companion object {
        const val TYPE_INT = 0

        const val TYPE_STRING = 1

        const val TYPE_LONG = 2

        const val TYPE_BOOLEAN = 3

        /**
         * updateTable adds any key here that is missing from the table, typed by its code, so each
         * key must be a real column name.
         */
        fun getCol(): Map<String, Int> {
            val map: MutableMap<String, Int> = HashMap()
            map["id"] = TYPE_INT
            map["data"] = TYPE_STRING
            map["is_aes"] = TYPE_BOOLEAN
            return map
        }
    }
}
