package com.daldenia.bb1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	static final String INDEX = "file:///android_asset/index.html";
	static final String PAGE2 = "file:///android_asset/page2.html";

	WebActivity activity;
	WebView web;
	ShadowWebView shadowWeb;

	@Before
	public void setUp() throws Exception {
		activity = (WebActivity) Launch.start();
		web = activity.findViewById(R.id.webwin);
		shadowWeb = shadowOf(web);
		// With only this seeded entry the page has nothing to go back to, which is the starting
		// state every back test relies on.
		shadowWeb.pushEntryToHistory(INDEX);
	}

	void assertButtons(int visibility) {
		for (int id : new int[] {R.id.wechat1, R.id.wechat2, R.id.backBtn}) {
			assertEquals(visibility, activity.findViewById(id).getVisibility());
		}
	}

	/** Follows a link; the shadow WebView keeps no history of its own. */
	void followLink(String url) {
		// The activity's client must claim the URL (return true); linkLoadsInPlaceAndShowsButtons
		// then shows it loads the link into this same WebView.
		assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, url));
		shadowWeb.pushEntryToHistory(url);
	}

	void pressBack(int repeat) {
		// A down event carrying the given repeat count, then an up event; a repeat of 1 marks the
		// press as a held-key repeat.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}

	@Test
	public void launchLoadsIndexWithButtonsHidden() throws Exception {
		assertEquals(INDEX, shadowWeb.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.articalProgressBar).getVisibility());
		assertButtons(View.GONE);
		// Confirms the bundled index page really links to page2.html, the page the link tests
		// follow.
		assertTrue(new String(activity.getAssets().open("index.html").readAllBytes()).contains("page2.html"));
	}

	@Test
	public void finishedPageHidesProgressBar() {
		shadowWeb.getWebViewClient().onPageFinished(web, INDEX);
		assertEquals(View.GONE, activity.findViewById(R.id.articalProgressBar).getVisibility());
	}

	@Test
	public void linkLoadsInPlaceAndShowsButtons() {
		followLink(PAGE2);
		assertEquals(PAGE2, shadowWeb.getLastLoadedUrl());
		// No activity was started, so the link stayed inside the app instead of going to a
		// browser.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertButtons(View.VISIBLE);
		// The buttons stay shown even back on the index URL, so they track history, not which URL
		// is showing.
		followLink(INDEX);
		assertButtons(View.VISIBLE);
	}

	@Test
	public void backButtonGoesBackOnlyWithHistory() {
		View back = activity.findViewById(R.id.backBtn);
		back.performClick();
		// With only the seeded entry, the click calls no goBack.
		assertEquals(0, shadowWeb.getGoBackInvocations());
		followLink(PAGE2);
		followLink(INDEX);
		back.performClick();
		assertButtons(View.VISIBLE);
		back.performClick();
		// History was index, page2, index; two clicks call goBack twice, leaving one entry, and
		// the buttons hide once no history is left.
		assertEquals(2, shadowWeb.getGoBackInvocations());
		assertButtons(View.GONE);
	}

	@Test
	public void backKeyWithHistoryGoesBack() {
		followLink(PAGE2);
		followLink(INDEX);
		pressBack(0);
		assertButtons(View.VISIBLE);
		pressBack(0);
		assertEquals(2, shadowWeb.getGoBackInvocations());
		assertButtons(View.GONE);
		// Back with history only navigates and never finishes the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backKeyWithoutHistoryExitsOnSecondPressWithinTwoSeconds() {
		// The repeated press (repeat 1) is ignored, so no toast appears.
		pressBack(1);
		assertEquals(0, ShadowToast.shownToastCount());
		pressBack(0);
		assertEquals("再按一次,退出bb画板", ShadowToast.getTextOfLatestToast());
		// Moving timeFlag 2.5 s into the past puts the next press outside the two-second window,
		// so it only shows a second toast; the press after that falls inside the new window and
		// finishes the activity.
		activity.timeFlag = new Date(System.currentTimeMillis() - 2500);
		pressBack(0);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		pressBack(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadGoesToAnotherApp() {
		String url = "http://app.drawpad.example/bb1.apk";
		// The listener hands the URL to another app through an ACTION_VIEW Intent instead of
		// downloading it.
		shadowWeb.getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/octet-stream", 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(url), intent.getData());
	}

	int share(int button) {
		activity.findViewById(button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", intent.getPackage());
		assertEquals("YOUR_WECHAT_APP_ID", intent.getStringExtra("appId"));
		assertEquals("http://app.drawpad.example/wxq1_v3/", intent.getStringExtra("webpageUrl"));
		assertEquals("分享一款小朋友临摹简单字的工具", intent.getStringExtra("title"));
		assertTrue(intent.getStringExtra("description").startsWith("由公众号drawpad制作"));
		assertTrue(intent.getByteArrayExtra("thumbData").length > 0);
		assertTrue(intent.getStringExtra("transaction").matches("webpage\\d+"));
		return intent.getIntExtra("scene", -1);
	}

	@Test
	public void momentsButtonSharesToTimeline() {
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(R.id.wechat1));
	}

	@Test
	public void friendButtonSharesToSession() {
		assertEquals(SendMessageToWX.Req.WXSceneSession, share(R.id.wechat2));
	}

	@Test
	public void startRegistersAppIdWithWeChat() {
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("com.tencent.mm", sent.get(0).getPackage());
		assertEquals("YOUR_WECHAT_APP_ID", sent.get(0).getStringExtra("appId"));
	}

	@Test
	public void bmpToByteArrayGivesPngAndRecyclesOnlyWhenAsked() {
		Bitmap kept = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		byte[] png = WebActivity.bmpToByteArray(kept, false);
		// These four bytes are the PNG file signature, proving the bitmap was compressed as PNG.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
		assertFalse(kept.isRecycled());
		Bitmap recycled = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		// Passing true recycles the source bitmap after compressing, while false leaves it usable.
		WebActivity.bmpToByteArray(recycled, true);
		assertTrue(recycled.isRecycled());
	}
}
