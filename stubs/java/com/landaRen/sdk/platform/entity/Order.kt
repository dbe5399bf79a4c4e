// Stand-in for the billing SDK's paid order: its extension is the order's own values as JSON.
package com.landaRen.sdk.platform.entity

class Order(val extension: String?)
