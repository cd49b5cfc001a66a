// Stand-in for WeChat's SDK and app (not Tencent's code): it hands the app id and each message to
// the package com.tencent.mm by Intents.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	private static final String WECHAT = "com.tencent.mm";

	/**
	 * checkSignature is ignored in this stub, whereas the real SDK uses it to verify the installed
	 * WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				context.sendBroadcast(new Intent(WECHAT + ".REGISTER").setPackage(WECHAT).putExtra("appId", id));
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				Intent intent = new Intent(WECHAT + ".SEND").setPackage(WECHAT).putExtra("appId", appId)
						.putExtra("transaction", req.transaction).putExtra("scene", req.scene)
						.putExtra("title", msg.title).putExtra("description", msg.description)
						.putExtra("thumbData", msg.thumbData).putExtra("webpageUrl", msg.mediaObject.webpageUrl);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
