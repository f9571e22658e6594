/*
 * Starts a WeChat app payment from a PreOrderBean. It registers the shared IWXAPI and, if WeChat
 * is missing, shows a toast and stops; otherwise it copies the order's WeChat fields into a PayReq
 * and sends it.
 */
package pay.wechat

import android.content.Context
import android.widget.Toast
import com.cyvanor.idream.R
import com.cyvanor.idream.TPOApplication
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WxPayLauncher {
      // APP_ID 替换为你的应用从官方网站申请到的合法appId
    private var api: IWXAPI = WXAPIFactory.createWXAPI(TPOApplication.instance, "YOUR_WX_APP_ID")
    /**
     * Holds the last order passed to launchPay.
     */
    private var pendingOrder: PreOrderBean? = null

    /**
     * 启动微信支付
     */
    fun launchPay(context: Context,preOrderBean: PreOrderBean)  {
        // This is stored before the install check, so it stays set even when no request is sent.
        pendingOrder=preOrderBean
        preOrderBean.run {
            api.registerApp("YOUR_WX_APP_ID")
            if (!api.isWXAppInstalled) {
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.not_found_weixin),
                    Toast.LENGTH_SHORT
                ).show()
                // Because run is inline, this returns from launchPay itself.
                return
            }
            val request = PayReq()
            request.appId = weixinOrderInfo.wxAppId
            request.partnerId = weixinOrderInfo.wxMerchantId
            request.prepayId = weixinOrderInfo.prepayId
            request.nonceStr = weixinOrderInfo.nonceStr
            request.timeStamp = weixinOrderInfo.timestamp
            request.packageValue = weixinOrderInfo.packageValue
            request.sign = weixinOrderInfo.sign
            // The order number travels in extData rather than in the signed fields.
            request.extData =  orderNum
            api.sendReq(request)
        }

    }
}
