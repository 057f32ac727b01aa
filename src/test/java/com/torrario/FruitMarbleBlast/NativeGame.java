package com.torrario.FruitMarbleBlast;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.appgo.ad.AdPluginJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the native game (libgame, libgameui), which is not rebuilt. It starts shooter as the
 * host would, then makes each call of the system property "calls" (entries split by ';'):
 * "ads A B C" is AdPluginJni.HandleAdsMessage(A, B, C), "play A B C" is
 * AdPluginJni.HandleGooglePlayMessage(A, B, C), and "back" is the back key.
 * Start: mvn -q test -Dtest=NativeGame -Dcalls="ads 0 0 0;play 3 0 0"
 */
@RunWith(RobolectricTestRunner.class)
public class NativeGame {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		ActivityController<shooter> controller = Robolectric.buildActivity(shooter.class).create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		for (String entry : System.getProperty("calls", "").split(";")) {
			String call = entry.trim();
			if (call.isEmpty()) {
				continue;
			}
			int toasts = ShadowToast.shownToastCount();
			String[] words = call.split("\\s+");
			String answer = "";
			if (words[0].equals("back")) {
				controller.get().onBackPressed();
			} else if (words[0].equals("ads")) {
				answer = " -> " + AdPluginJni.HandleAdsMessage(Integer.parseInt(words[1]),
						Integer.parseInt(words[2]), Integer.parseInt(words[3]));
			} else if (words[0].equals("play")) {
				answer = " -> " + AdPluginJni.HandleGooglePlayMessage(Integer.parseInt(words[1]),
						Integer.parseInt(words[2]), Integer.parseInt(words[3]));
			} else {
				answer = " -> unknown call";
			}
			shadowOf(Looper.getMainLooper()).idle();
			String toast = ShadowToast.shownToastCount() > toasts ? " toast: " + ShadowToast.getTextOfLatestToast() : "";
			Intent started = shadowOf(controller.get()).getNextStartedActivity();
			String start = started == null ? "" : " started: " + started.toUri(Intent.URI_INTENT_SCHEME);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			String quit = dialog != null && dialog.isShowing() ? " (quit dialog open)" : "";
			String killed = ShadowProcess.wasKilled(android.os.Process.myPid()) ? " (process killed)" : "";
			System.out.println(call + answer + toast + start + quit + killed);
		}
		controller.pause().stop().destroy();
	}
}
