/*
 * Handles vivo push callbacks. A tapped notification becomes a ZenroDorMessage tagged "vivo" that
 * carries its title, content and skip content. A new registration id is wrapped with the same tag
 * in a k_2. Both are handed, with the context, to config.c().
 */
package com.zenrodor.vivo;

import android.content.Context;

import com.zenrodor.core.ZenroDorMessage;
import com.zenrodor.core.g_2;
import com.zenrodor.core.h_2;
import com.zenrodor.core.k_2;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    
    /**
     * Looked up once, when the receiver is constructed.
     */
    h_2 config = g_2.d().c();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        ZenroDorMessage message = new ZenroDorMessage();
        message.f("vivo");
        message.g(msg.getTitle());
        message.b(msg.getContent());
        message.e(msg.getSkipContent());
        config.c().b(context, message);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        k_2 platform = new k_2("vivo", regId);
        config.c().c(context, platform);
    }
}
