/*
 * Builds the shooter activity under Robolectric and drives it through the static AdPluginJni entry
 * points, as the native game does. Each test then checks what reached Android: AdPlugin,
 * BillingPlugin, SocialPlugin and FeedbackAgent log lines, toasts, started intents, the quit
 * dialog, a process kill, and the Umeng events recorded by the shadow below. BillingPlugin posts
 * its answers to the main looper, so billing results show up only after the looper is idled. The
 * static shooter fields and the recorded events are reset before every activity is built.
 */
package com.torrario.FruitMarbleBlast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.appgo.ad.AdPluginJni;
import com.torrario.billing.BillingCallback;
import com.torrario.billing.BillingPlugin;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The jobs of ../shared/JOBS.md, each called through the JNI bridge as the native game calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShooterTest.RecordingMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class ShooterTest {
	/** Records the Umeng events instead of sending them. */
	@Implements(MobclickAgent.class)
	public static class RecordingMobclickAgent {
		/**
		 * Each entry is the event id, then the map's toString, then the value, for example
		 * "Pay_Times{restore_totems=1}0". The list is static, so start() clears it.
		 */
		static final List<String> events = new ArrayList<String>();

		/**
		 * Robolectric swaps in this body for MobclickAgent.onEventValue because the Config
		 * instruments com.umeng.analytics, so no event is sent.
		 */
		@Implementation
		public static void onEventValue(Context context, String id, Map<String, String> map, int value) {
			events.add(id + map + value);
		}
	}

	/** A store that answers paid: among the tests alone. */
	static class PaidBillingPlugin extends BillingPlugin {
		PaidBillingPlugin(Activity activity) {
			// The base constructor still posts a "setup done" success. It goes to this empty
			// callback, so the activity's own setup callback is not answered a second time.
			super(activity, "", new BillingCallback() {
				public void onBilling(boolean success, String message) {
				}
			});
		}

		@Override
		public void launchPurchaseFlow(String sku, BillingCallback callback) {
			// Answers at once and as paid, with the sku as the message. The base class posts an
			// unpaid answer instead.
			callback.onBilling(true, sku);
		}
	}

	private ActivityController<shooter> controller;

	@Before
	public void start() {
		// Both fields are static, so each test sets them before building the activity. The tests
		// expect type 11 to report 3 after a result has been read, and 3 is also the starting
		// value here.
		shooter.m_iResult = 3;
		shooter.m_iSignInStatus = 1;
		RecordingMobclickAgent.events.clear();
		controller = Robolectric.buildActivity(shooter.class).create().start().resume();
	}

	/**
	 * Runs everything posted to the main looper, such as billing answers, toasts and the quit
	 * dialog.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles after the call so that posted work is finished before the test asserts. play() does
	 * not idle and always passes 0 as the third argument.
	 */
	private static int ads(int type, int value, int environment) {
		int answer = AdPluginJni.HandleAdsMessage(type, value, environment);
		idle();
		return answer;
	}

	private static int play(int type, int value) {
		return AdPluginJni.HandleGooglePlayMessage(type, value, 0);
	}

	private static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void startRegistersAndSetsUpAdsAndBilling() {
		assertEquals(List.of("AdPlugin(true, false)", "setBannerPos(12, 13)", "showSplashInterstitial", "hideBanner",
				"onStart", "onResume"), log("AdPlugin"));
		// Billing setup is answered only on the looper, so before idle() the helper has logged one
		// line. After idle() the product query reports eight products.
		assertEquals(1, ShadowLog.getLogsForTag("GameIAPHelper").size());
		idle();
		assertTrue(log("GameIAPHelper").get(1).endsWith("products sizi:8"));
		assertEquals(-1, play(8, 0));
		assertEquals(1, play(3, 0));
	}

	@Test
	public void startKeepsTheCrashHandler() {
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crashes.add(e);
			}
		});
		// A crash handed to whatever default handler exists after create() must still reach the
		// test's handler. The handler is then reset to null so it does not leak into later tests.
		Robolectric.buildActivity(shooter.class).create();
		Throwable crash = new RuntimeException("crash");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(List.of(crash), crashes);
	}

	@Test
	public void lifecycleReachesThePlugins() {
		controller.pause().stop().destroy();
		// Entries 0 to 5 are the six startup lines checked in the first test.
		assertEquals(List.of("onPause", "onStop", "onDestroy"), log("AdPlugin").subList(6, 9));
		assertEquals(List.of("onDestroy"), log("BillingPlugin"));
	}

	@Test
	public void activityResultReachesBilling() {
		shadowOf(controller.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
		assertEquals(1, log("BillingPlugin").size());
	}

	@Test
	public void bannerInterstitialsAndMoreGames() {
		for (int environment = 0; environment < 4; environment++) {
			// Four environments give three interstitial lines (pause, win, lose), so one
			// environment shows nothing.
			ads(1, 0, environment);
		}
		ads(0, 0, 0);
		ads(0, 1, 0);
		ads(1, 1, 0);
		ads(7, 0, 0);
		assertEquals(List.of("showInterstitial(pause)", "showInterstitial(win)", "showInterstitial(lose)",
				"showBanner", "hideBanner", "cancelInterstitial", "showMoreApps"), log("AdPlugin").subList(6, 13));
	}

	@Test
	public void quitViewSwitchesAndConfirmFinishes() {
		controller.get().onBackPressed();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Type 2 toggles the quit view: this call dismisses the open dialog and the next one
		// builds a new dialog. That is why the latest dialog is fetched again before clicking
		// Quit.
		ads(2, 0, 0);
		assertFalse(dialog.isShowing());
		ads(2, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void shareRateFeedbackStageAndEnd() {
		ads(4, 0, 0);
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("FruitMarbleBlast", send.getStringExtra(Intent.EXTRA_TEXT));
		ads(5, 0, 0);
		assertEquals("market://details?id=com.torrario.FruitMarbleBlast",
				shadowOf(controller.get()).getNextStartedActivity().getDataString());
		ads(18, 0, 0);
		assertEquals(List.of("startFeedbackActivity"), log("FeedbackAgent"));
		// Type 13 stores its value as the current stage, here 4.
		ads(13, 4, 0);
		assertEquals(4, shooter.m_iCurStage);
		ads(15, 0, 0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void purchaseBeforeBillingIsReadyFails() {
		// The looper has not been idled, so billing setup is not yet confirmed. The call still
		// returns 0, but it shows the not-ready toast and leaves the result at 1.
		assertEquals(0, AdPluginJni.HandleAdsMessage(10, 3, 0));
		idle();
		assertEquals("支付环境不具备，请确认！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ads(11, 0, 0));
	}

	@Test
	public void unpaidPurchaseFailsOnceAndWaitingIgnoresASecond() {
		idle();
		assertEquals(0, AdPluginJni.HandleAdsMessage(10, 3, 0));
		// While the posted purchase answer is pending, type 11 reports 2.
		assertEquals(2, AdPluginJni.HandleAdsMessage(11, 0, 0));
		// A second purchase while one is waiting is ignored: m_iOPerate stays 3 and only one toast
		// appears.
		AdPluginJni.HandleAdsMessage(10, 5, 0);
		assertEquals(3, shooter.m_iOPerate);
		idle();
		assertEquals("failure！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		// The failure is read once as 1; the next read gives 3.
		assertEquals(1, ads(11, 0, 0));
		assertEquals(3, ads(11, 0, 0));
		assertEquals(List.of("Pay_Times{restore_totems=1}0"), RecordingMobclickAgent.events);
		RecordingMobclickAgent.events.clear();
		// A failed purchase of item 0 records no event, while the failed item 3 recorded
		// Pay_Times.
		ads(10, 0, 0);
		ads(11, 0, 0);
		assertTrue(RecordingMobclickAgent.events.isEmpty());
	}

	@Test
	public void paidPurchaseSendsItsEventsOnce() {
		idle();
		// The paid plugin is swapped in only after idle(), so setup was already confirmed by the
		// default plugin.
		controller.get().mBillingPlugin = new PaidBillingPlugin(controller.get());
		ads(10, 3, 0);
		assertEquals("success！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ads(11, 0, 0));
		assertEquals(3, ads(11, 0, 0));
		// Item 3 is counted as 4 in Pay_Value and Total; the test below shows item 0 counted as 1.
		assertEquals(List.of("Pay_Times{restore_totems=0}0", "Pay_Value{restore_totems=4}4", "Total{Total_Pay=Total_Pay}4"),
				RecordingMobclickAgent.events);
		RecordingMobclickAgent.events.clear();
		ads(10, 0, 0);
		assertEquals(0, ads(11, 0, 0));
		assertEquals(List.of("Total{Total_Pay=Total_Pay}1"), RecordingMobclickAgent.events);
	}

	@Test
	public void statisticsPickTheEventByIdRange() {
		// Pairs around each boundary. 1065, 1085 and 1999 record nothing; 1066 to 1075 give
		// Game_Statistics, 1076 to 1084 give Game_Statistics_1, and 2000 gives Game_Statistics_4.
		// The value 7 goes into the map and the event value is 0.
		int[] ids = { 1065, 1066, 1075, 1076, 1084, 1085, 1999, 2000 };
		for (int id : ids) {
			ads(12, 7, id);
		}
		assertEquals(List.of("Game_Statistics{1066=7}0", "Game_Statistics{1075=7}0", "Game_Statistics_1{1076=7}0",
				"Game_Statistics_1{1084=7}0", "Game_Statistics_4{2000=7}0"), RecordingMobclickAgent.events);
	}

	@Test
	public void scoreAndLeaderboardNeedSignIn() {
		// The first score call only leads to a sign-in. No score is submitted until after the type
		// 6 and 5 calls, so the submit and leaderboard lines are log entries 3 and 4.
		assertEquals(0, play(1, 500));
		assertEquals(List.of("signed in"), log("SocialPlugin"));
		assertEquals(0, play(3, 0));
		play(6, 0);
		play(5, 0);
		assertEquals(List.of("signed in", "signed out", "signed in"), log("SocialPlugin"));
		assertEquals(0, play(1, 500));
		assertEquals(0, play(5, 0));
		assertEquals(List.of("submitScore(YOUR_LEVELS_LEADERBOARD_ID, 500), best 500",
				"showLeaderboard(YOUR_LEVELS_LEADERBOARD_ID): best 500"), log("SocialPlugin").subList(3, 5));
	}

	@Test
	public void manualAndAutoSignInAndSignOut() {
		// Trace from status 1: type 6 leaves it at 1, type 2 sets 0, type 6 then sets 2 and type 3
		// reports 1, type 7 sets 0 again, type 3 then reports 0, and the unknown type 9 returns
		// -1.
		play(6, 0);
		assertEquals(1, shooter.m_iSignInStatus);
		assertEquals(0, play(2, 0));
		assertEquals(0, shooter.m_iSignInStatus);
		assertEquals(0, play(6, 0));
		assertEquals(2, shooter.m_iSignInStatus);
		assertEquals(1, play(3, 0));
		play(7, 0);
		assertEquals(0, shooter.m_iSignInStatus);
		assertEquals(0, play(3, 0));
		assertEquals(-1, play(9, 0));
	}
}
