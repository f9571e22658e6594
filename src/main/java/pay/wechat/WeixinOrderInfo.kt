/*
 * Gson-mapped WeChat payment fields, all strings with JSON keys equal to their property names,
 * which WxPayLauncher copies one-to-one into a PayReq.
 */
package pay.wechat

import com.google.gson.annotations.SerializedName

data class WeixinOrderInfo(
    @SerializedName("nonceStr")
    val nonceStr: String,
    @SerializedName("packageValue")
    val packageValue: String,
    @SerializedName("prepayId")
    val prepayId: String,
    @SerializedName("sign")
    val sign: String,
    @SerializedName("timestamp")
    val timestamp: String,
    @SerializedName("wxAppId")
    val wxAppId: String,
    @SerializedName("wxMerchantId")
    val wxMerchantId: String
)
