/*
 * Holds two mutable string lists, both empty when constructed.
 */
package com.landaren.combo.devicefingerprint.bean

class ConfigInfo {
    val propertiesList = arrayListOf<String>()
    val packageNameList = arrayListOf<String>()
}
