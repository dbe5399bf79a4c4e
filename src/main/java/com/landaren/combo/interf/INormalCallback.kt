package com.landaren.combo.interf

/**
 * The callback a replaceable UI element's invocation may answer through; the SDK's own screens
 * pass none.
 */
interface INormalCallback
