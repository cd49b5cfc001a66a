/*
 * Shows a local HTML page in a WebView, with a back button and two WeChat share buttons laid over
 * it. The first link opened inside the page slides those buttons in. Going back from the second
 * history entry to the first slides them out again. The back key steps back through the WebView
 * history while there is any. With no history left, a second press within two seconds exits.
 * Downloads are passed to an outside app, and either share button sends a fixed webpage card
 * through one registered WeChat API handle.
 */
package com.daldenia.bb1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.Date;

@SuppressLint("ClickableViewAccessibility")
public class WebActivity extends Activity {
	/**
	 * Shared by the page client, the back key handler and the back button listener, which all read
	 * its history.
	 */
	WebView broswer;
	
	/**
	 * Time of the last back press made with no history left; it stays null until the first such
	 * press.
	 */
	Date timeFlag=null;
	
	/**
	 * Whether the share and back buttons are shown; only setShareBtnVisible changes it.
	 */
	boolean isShareBtnVisible=false;
	
	private String getWebLink(){
		return "file:///android_asset/index.html";
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		broswer = this.findViewById(R.id.webwin);
		
		broswer.loadUrl(getWebLink());
		
		broswer.getSettings().setJavaScriptEnabled(true);
		
		broswer.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every clicked link opens in this same WebView. The flag check means a link shows
				// the buttons but never hides them.
				boolean ret = true;
				if (ret) {
					view.loadUrl(url);
					if (!isShareBtnVisible) {
						setShareBtnVisible();
					}
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every page load, so the progress bar stays hidden once the first page
				// finishes.
				findViewById(R.id.articalProgressBar).setVisibility(View.GONE);
			}
		});
		//针对文件下载
		broswer.setDownloadListener(new MyWebViewDownLoadListener());
		
		findViewById(R.id.backBtn).setOnClickListener(new BackButtonListener());
		
		// The handle must be created and registered here, before any share click, since share uses
		// it without a null check.
		api = WXAPIFactory.createWXAPI(this, App_ID, true);
		
		// 将该app注册到微信
		api.registerApp(App_ID);
		
		findViewById(R.id.wechat2).setOnClickListener(new FriendButtonListener());
		
		findViewById(R.id.wechat1).setOnClickListener(new TimelineButtonListener());
	}	
	
	/**
	 * PNG is lossless, so the quality of 100 has no effect. Recycling is done only after the bytes
	 * are already in the stream.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
		
	private static final String App_ID="YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	
	//用于区分是哪个微信请求
	private String buildTransaction(final String type) {  
	    // For example, type "webpage" at 12345 ms gives "webpage12345", while null gives just
	    // "12345".
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}  	
	
	private void share(boolean isTimeline){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://app.drawpad.example/wxq1_v3/";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "分享一款小朋友临摹简单字的工具";
		msg.description = "由公众号drawpad制作。既可以免下载,公众号中使用；也可以下载安装，不上网也可以使用。";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ico_share);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// true posts to the timeline, false sends to a chat session.
		req.scene = isTimeline?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
 	
	@SuppressLint("NewApi")
	private void setShareBtnVisible(){
		if(isShareBtnVisible==true){
			//需要隐藏
			isShareBtnVisible=false;
			
			Animation anim1 = AnimationUtils.makeOutAnimation(this, false);
			
			this.findViewById(R.id.wechat1).startAnimation(anim1);
			this.findViewById(R.id.wechat1).setVisibility(View.GONE);
			this.findViewById(R.id.wechat2).startAnimation(anim1);
			this.findViewById(R.id.wechat2).setVisibility(View.GONE);
			this.findViewById(R.id.backBtn).startAnimation(anim1);
			this.findViewById(R.id.backBtn).setVisibility(View.GONE);
		}else{
			//需要展示
			isShareBtnVisible=true;
			
			Animation anim1 = AnimationUtils.makeInAnimation(this,true);
			
			this.findViewById(R.id.wechat1).startAnimation(anim1);
			this.findViewById(R.id.wechat1).setVisibility(View.VISIBLE);
			this.findViewById(R.id.wechat2).startAnimation(anim1);
			this.findViewById(R.id.wechat2).setVisibility(View.VISIBLE);
			this.findViewById(R.id.backBtn).startAnimation(anim1);
			this.findViewById(R.id.backBtn).setVisibility(View.VISIBLE);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret=true;
    	// A repeat count of zero ignores the repeats sent while the key is held down.
    	if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
    		//点击的是回退键
    		if (broswer.canGoBack()) {
    			//在回退网页,不退出程序
    			// Only going back to the first page hides the buttons that the first link showed.
    			if (broswer.copyBackForwardList().getCurrentIndex() == 1) {
    				setShareBtnVisible();
    			}
    			broswer.goBack(); //goBack()表示返回webView的上一页面
    		}else{
    			Date theTime = new Date();

				if (timeFlag == null) {
					timeFlag = new Date();
				} else {
					long diff = theTime.getTime() - timeFlag.getTime();
					// Example: a first press at 0 ms stores the time and shows the toast. A press
					// at 2500 ms gives a diff over 2000, so it only resets the time and toasts
					// again. A press at 3000 ms gives a diff of 500 and goes to default handling.
					if (diff > 2000) {
						//超过2秒
						timeFlag = theTime;
					} else {
						//2秒内再次点击,退出应用
						return super.onKeyDown(keyCode, event);
					}
				}

				//再按1次，如果 2秒 内再次点击,退出应用
				Toast.makeText(this, "再按一次,退出bb画板", Toast.LENGTH_SHORT).show();
				timeFlag = theTime;
    		}
    	}else {
    		ret=super.onKeyDown(keyCode, event);
        }
    	
    	// true tells the system the back press was used here, so it does not act on it as well.
    	return ret;
    }
    
	/**
	 * The WebView saves nothing itself; each download URL goes to whatever app handles
	 * ACTION_VIEW, and the header and size arguments are ignored.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
		                            String contentDisposition, String mimetype, long contentLength) {

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	class TimelineButtonListener implements View.OnClickListener{
    	@Override
    	public void onClick(View v) {
    		share(true);
    	}
	}

	class FriendButtonListener implements View.OnClickListener{
    	@Override
    	public void onClick(View v) {
    		share(false);
    	}
	}
	
	/**
	 * Same history step as the back key, but it does nothing when there is no history, so it never
	 * exits.
	 */
	class BackButtonListener implements View.OnClickListener{
    	@Override
    	public void onClick(View v) {
    		if (broswer.canGoBack()) {
    			if (broswer.copyBackForwardList().getCurrentIndex() == 1) {
    				setShareBtnVisible();
    			}
    			broswer.goBack();
    		}
    	}
	}
}
