/*
 * Finds the activity the launcher would open for this package, builds it with Robolectric's setup
 * (create, start, resume), then prints its class, the URL its WebView last loaded and whether the
 * progress bar and three buttons are visible. start() is also how WebActivityTest gets a fresh
 * activity for each test.
 */
package com.daldenia.bb1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in Robolectric as the launcher does and prints its screen: mvn -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	static Activity start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// getLaunchIntentForPackage gives null when no launcher entry exists, and asSubclass
		// throws ClassCastException if the named class is not an Activity, so either fails the run
		// here.
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(main, intent).setup().get();
	}

	@Test
	public void run() throws Exception {
		Activity activity = start();
		System.out.println("Started " + activity.getClass().getName());
		System.out.println("WebView loaded " + shadowOf((WebView) activity.findViewById(R.id.webwin)).getLastLoadedUrl());
		for (int id : new int[] {R.id.articalProgressBar, R.id.wechat1, R.id.wechat2, R.id.backBtn}) {
			boolean shown = activity.findViewById(id).getVisibility() == View.VISIBLE;
			System.out.println(activity.getResources().getResourceEntryName(id) + (shown ? " shown" : " hidden"));
		}
	}
}
