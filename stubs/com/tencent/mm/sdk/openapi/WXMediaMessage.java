// Stand-in for WeChat's SDK and app (not Tencent's code): see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}

	public void setThumbImage(Bitmap image) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, output);
		thumbData = output.toByteArray();
	}
}
