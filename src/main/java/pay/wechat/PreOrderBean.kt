/*
 * Holds an order number plus the WeChat fields that WxPayLauncher sends to pay.
 */
package pay.wechat

import com.google.gson.annotations.SerializedName

data class PreOrderBean(
    @SerializedName("orderNum")
    val orderNum: String,
    @SerializedName("weixinOrderInfo")
    val weixinOrderInfo: WeixinOrderInfo
)
