/*
 * Hosts the game's Cocos2d-x activity and bridges it to the ad, sign-in, billing and analytics
 * plugins, forwarding lifecycle events to each of them. Most requests arrive as integer codes.
 * HandleGooglePlayMessage routes leaderboard and sign-in requests, and asks for sign-in whenever a
 * request needs a signed-in player. HandleAdsMessage routes banner, interstitial, share, rate and
 * quit requests, starts purchases and forwards statistic codes to analytics. A purchase outcome
 * travels through the static m_iResult, which the caller polls. Billing is ready only after the
 * asynchronous setup started by InitBillData reports success and sets mIsInit.
 */
package com.torrario.FruitMarbleBlast;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.appgo.ad.AdPluginJni;
import com.ccplay.social.SocialPlugin;
import com.ccplay.social.game.SignInListener;
import com.torrario.ad.AdPlugin;
import com.torrario.billing.BillingCallback;
import com.torrario.billing.BillingPlugin;
import com.torrario.billing.QueryCallback;
import com.torrario.billing.util.IabHelper;
import com.torrario.billing.util.SkuDetails;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The constants and status fields are public and static, so every instance shares them and they
 * outlive any single activity.
 */
public class shooter extends Cocos2dxActivity implements AdPluginJni.JniListener {
	// 物件類型
	public static int OPERATE_OBJECT_TYPE_BANNER = 0;
	public static int OPERATE_OBJECT_TYPE_FULL_SCREEN_ADS = 1;
	public static int OPERATE_OBJECT_TYPE_BACK = 2;
	public static int OPERATE_OBJECT_NETWORK = 3;
	public static int OPERATE_OBJECT_SHARED = 4;
	public static int OPERATE_OBJECT_COMMEND = 5;
	public static int OPERATE_OBJECT_VIDEO_ADS = 6;
	public static int OPERATE_OBJECT_MOVE_GAMES = 7;
	public static int OPERATE_OBJECT_SPLASH = 8;
	// 操作類型
	public static int OPERATE_TYPE_SHOW = 0;
	public static int OPERATE_TYPE_HIDE = 1;
	// 呼叫環境（該環境下可以作什麼事）
	public static int CALL_ENVIROMENT_PAUSE = 0;
	public static int CALL_ENVIROMENT_VICTORY = 1;
	public static int CALL_ENVIROMENT_LOSE = 2;
	// umeng介面域
	public static FeedbackAgent m_umengAgent;
	// 成績
	public static int OPERATE_PUSH_ACHIEVEMENT = 0; // 發送成績
	public static int OPERATE_UPDATE_LEADERBOARD = 1; // 發送首領板
	public static int OPERATE_REQUEST_SIGN_IN = 2; // 請求登入
	public static int OPERATE_REQUEST_SIGN_IN_STATUS = 3; // 請求登入狀態 0-已登入
															// 1-沒登入
	public static int OPERATE_REQUEST_SHOW_ACHIEVEMENT = 4; // 請求彈出成績顯示介面
	public static int OPERATE_REQUEST_SHOW_LEADERBOARD = 5; // 請求彈出首領板顯示介面
	public static int OPERATE_REQUEST_SIGN_OUT = 6; // 請求登出
	public static int OPERATE_REQUEST_AUTO_SIGN_IN = 7; // 自動登入
	// 成績列表
	public static int Achievement_ids[] = new int[] {};

	// 首領版列表
	public static int Leaderboard_ids[] = new int[] { R.string.leaderboard_levels, };

	// 成績彈成需求列表
	public static int Achievement_Need[] = new int[] { 20, 40, 60, 80, 120, 20,
			60, 80, 120, 180, 20, 50, 75, 100, 150, 20, 70, 100, 150, 200, };

	/**
	 * The index is the iOperateValue of a BILLING_POP request, kept in m_iOPerate. For example,
	 * value 4 buys "iap_revival". The whole array is also passed to queryAllItemsAsync.
	 */
	public static String strPayCode[] = { "iap_coin_500", "iap_coin_1500",
			"iap_coin_3000", "iap_shop_pack", "iap_revival",
			"iap_unlockisland_1", "iap_unlockisland_2", "iap_unlockisland_3", };

	/**
	 * This array is indexed with the same m_iOPerate as strPayCode when a purchase result is
	 * reported, for success and failure alike. So a purchase of index 4 is labelled "Totems_pack".
	 */
	public static String strSucessEventKey[] = { "400_golds", "1500_golds",
			"Continue_game", "restore_totems", "Totems_pack",
			"All_Awards", "Second_Award",
			"Best_Award", "golds_pack", "Third_gun_pack", "Forth_gun_pack",  };

	public static String strFailEventKey[] = {

	"Recover_Failure", "Pay_400_Failure", "Pay_1000_Failure",
			"Pay_1800_Failure", "Atom_Failure", "Second_Gun_Failure",
			"All_Award_Failure", "WeekDay_Failure", "Second_Award_Failure",
			"Best_Award_Failure", };

	/**
	 * This is the amount reported to analytics for each purchase index. For example, index 2
	 * reports 3.
	 */
	public static int PayValue[] = { 1, 2, 3, 4, 1, 1, 1, 1, };

	/**
	 * Index 0 counts purchases per item, 1 records their amounts and 3 records the total. Indexes
	 * 2, 4 and 5 receive statistic events by ID range.
	 */
	public static String EventID[] = { "Pay_Times", "Pay_Value",
			"Game_Statistics", "Total", "Game_Statistics_1",
			"Game_Statistics_4", };

	// 包名称
	public static String PACKET_NAME = "torrario.FruitMarbleBlast";
	public static String LEADERBOARD_ID = "YOUR_LEADERBOARD_ID";
	/**
	 * The listener sets 0 or 1, and a sign-out request sets 2. The status query in
	 * HandleGooglePlayMessage asks mPlugin directly instead of reading this field.
	 */
	public static int m_iSignInStatus = 1; // 初始化登入状态為1（沒登入）
	public static int m_iVideoWatchStatus = 1; // 見過是否廣告完成
	/**
	 * Purchase state: 0 success, 1 failure, 2 waiting, 3 not purchased. BILLING_POP sets it to 2,
	 * and the billing callback sets it to 0 or 1. A BILLING_RESULT poll reports it and then
	 * resets a success or failure to 3.
	 */
	public static int m_iResult = 3; // 購買是否成功
	/**
	 * This holds the strPayCode index of the latest BILLING_POP. It stays unchanged until the next
	 * one, so BILLING_RESULT can label its analytics events.
	 */
	public static int m_iOPerate = 0; // 購買什麼東西
	/**
	 * This records the most recent UMENG_STATISTIC call. The UI-thread event uses its own captured
	 * copies instead.
	 */
	public static int m_iStatisticID = 0; // 给统计的key
	public static int m_iStatisticPara = 0; // 给统计的para
	/**
	 * Only a UMENG_AREA_NUM request updates this value.
	 */
	public static int m_iCurStage = 0; // 保存当前关
	protected BillingPlugin mBillingPlugin;
	private SocialPlugin mPlugin;
	/**
	 * The product query fills this on success. Otherwise it stays null.
	 */
	private Map<String, SkuDetails> mProducts; // 產品
	private boolean mIsRequest;
	private String mBuyingProduct;
	private int mBuyIndex;
	private boolean mBuying;
	/**
	 * This is set from the billing setup callback. BILLING_POP refuses to start a purchase while
	 * it is false.
	 */
	private boolean mIsInit;
	IabHelper mHelper;
	public static AdPlugin sAdPlugin;
	public static AdPluginJni sAdPluginJni;

	// 加载jni
	static {
		// These run when the class initializes, before onCreate, so the native libraries are
		// present before the Cocos2d-x base starts. "game" is loaded before "gameui".
		System.loadLibrary("game");
		System.loadLibrary("gameui");
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// This runs right after the base activity is created, before any ad or billing plugin
		// exists.
		AdPluginJni.init(this);

		// 此处初始化umeng
		m_umengAgent = new FeedbackAgent(this);

		// 原生异常
		final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The wrapper prints the thread and throwable, then hands them to the previous default
		// handler, so normal crash handling still happens. The null check covers the case where no
		// handler was installed.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				System.out.println(t + " throws exception: " + e);
				if (crashHandler != null)
					crashHandler.uncaughtException(t, e);
			}
		});

		// The splash interstitial shows at startup with the banner hidden. The banner appears only
		// when HandleAdsMessage receives code 0 with SHOW.
		sAdPlugin = new AdPlugin(this, true, false);
		sAdPlugin.setBannerPos(12, 13);
		sAdPlugin.showSplashInterstitial();
		sAdPlugin.hideBanner();

		// 处理google play
		mPlugin = new SocialPlugin(this, 0, new SignInListener() {

			@Override
			public void onSignInSucceeded() {

				m_iSignInStatus = 0; // 無論自動或手動登入 代表已經登入
			}

			@Override
			public void onSignInFailed() {
				m_iSignInStatus = 1; // 載入失敗 重至登入狀態 0-已登入 1-沒登入
			}
		}, false);

		// 初始化PaySetting
		InitBillData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		sAdPlugin.onStart();
		// The social plugin gets only start and stop. Resume and pause go to the ad plugin alone.
		mPlugin.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sAdPlugin.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sAdPlugin.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sAdPlugin.onStop();
		mPlugin.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBillingPlugin.onDestroy();
		sAdPlugin.onDestroy();
	}

	/**
	 * super is not called, so Back opens the ad plugin's quit view instead of closing the
	 * activity.
	 */
	public void onBackPressed() {
		sAdPlugin.switchQuitViewInUIThread();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing plugin receives the result first, then the base activity, then the social
		// plugin, which handles sign-in results.
		mBillingPlugin.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		this.mPlugin.onActivityResult(requestCode, resultCode, data);
	}

	// 自动登入
	public void autoSignIn() {
		mPlugin.signIn();
	}

	// 玩家手动请求登入
	public void PlayerRequestSignIn() {
		mPlugin.signIn();
	}

	public void showAchieveMent() {
	}

	public void ShowAds(int iEnviroment) {
		// Exceptions from the ad plugin are swallowed here, so the caller sees no failure.
		try {
			if (iEnviroment == CALL_ENVIROMENT_PAUSE) {
				sAdPlugin.showInterstitial("pause");
			} else if (iEnviroment == CALL_ENVIROMENT_VICTORY) {
				sAdPlugin.showInterstitial("win");
			} else if (iEnviroment == CALL_ENVIROMENT_LOSE) {
				sAdPlugin.showInterstitial("lose");
			}
		} catch (Exception e) {
		}
	}

	public void HideAds() {
		sAdPlugin.cancelInterstitial();
	}

	// 預留整合更多遊戲方法
	public void ShowMoreAds() {
		sAdPlugin.showMoreApps();

	}

	public void onEvent(String eventName, String label) {
	}

	public void doAcieveMent(int iIndex, int iAddValue) {
	}

	public void AddAchivment() {
	}

	public void handlePushAchievement(int iTypeDetail, int iOperateValue) {
	}

	public void handleLeaderBoard(int iTypeDetail, int iOperateValue) {
		// iOperateValue is submitted as the score and iTypeDetail is ignored.
		mPlugin.submitScore(getString(Leaderboard_ids[0]), iOperateValue);
	}

	// 處理發往googleplay的訊息
	public int HandleGooglePlayMessage(int iOperateType, int iOperateValue,
			int iTypeDetail) {
		// The default result is 0. Only the status query can set it to 1, and an unknown code sets
		// -1.
		int iRetValue = 0;

		if (OPERATE_PUSH_ACHIEVEMENT == iOperateType) {
		} else if (OPERATE_UPDATE_LEADERBOARD == iOperateType) {
			// When the player is not signed in, only a sign-in is requested and the score is
			// dropped. The caller must send it again after sign-in.
			if (mPlugin.isSinedIn()) {
				handleLeaderBoard(iTypeDetail, iOperateValue);
			} else {
				mPlugin.signIn();
			}
		} else if (OPERATE_REQUEST_SIGN_IN == iOperateType) { // 手動登入
			PlayerRequestSignIn();
		} else if (OPERATE_REQUEST_SIGN_IN_STATUS == iOperateType) // 請求登入狀態
		{

			// 0-已登入 1-沒登入
			if (!mPlugin.isSinedIn())
				iRetValue = 1;

		} else if (OPERATE_REQUEST_SHOW_ACHIEVEMENT == iOperateType) // 顯示成就列表
		{
		} else if (OPERATE_REQUEST_SHOW_LEADERBOARD == iOperateType) // 顯示排行版
		{
			if (mPlugin.isSinedIn()) {
				mPlugin.showLeaderboard(getString(Leaderboard_ids[0]));
			} else {
				mPlugin.signIn();
			}
		} else if (OPERATE_REQUEST_SIGN_OUT == iOperateType) // 請求登出
		{
			if (mPlugin.isSinedIn()) {
				// Status 2 is set before signOut and only while signed in. A request while signed
				// out does nothing.
				m_iSignInStatus = 2; // 登出 重至登入狀態(2-登出中) 0-已登入 1-沒登入
				mPlugin.signOut();
			}
		} else if (OPERATE_REQUEST_AUTO_SIGN_IN == iOperateType) {
			this.autoSignIn();
		}

		else {
			iRetValue = -1;
		}

		return iRetValue;

	}

	// 查詢購買結果時返回結果碼，其餘返回0
	public int HandleAdsMessage(int iOperateObjectType, int iOperateValue,
			int iEnviroment) {

		// These local codes are tested after the first chain. Since they never equal 0 to 8, at
		// most one branch in either chain acts.
		final int BILLING_POP = 10;
		final int BILLING_RESULT = 11;
		// 友盟（統計）
		final int UMENG_STATISTIC = 12; // 統計
		final int UMENG_AREA_NUM = 13; // 每次转场景时的关数数据
		final int UMENG_MAIN_GAME_PROCESS_DATA = 14;
		final int UMENG_ONLINE_REBORT = 15; // 结束程序
		final int UMENG_START_FEEDBACK = 18; // 开启umengFeedback介面

		if (iOperateObjectType == OPERATE_OBJECT_TYPE_BANNER) {
			if (iOperateValue == OPERATE_TYPE_SHOW) {

				sAdPlugin.showBanner();

			} else {

				sAdPlugin.hideBanner();
			}
		} else if (iOperateObjectType == OPERATE_OBJECT_TYPE_FULL_SCREEN_ADS) {
			if (iOperateValue == OPERATE_TYPE_SHOW)
				ShowAds(iEnviroment);
			else {
				HideAds();
			}
		} else if (iOperateObjectType == OPERATE_OBJECT_TYPE_BACK) {
			sAdPlugin.switchQuitViewInUIThread();

		} else if (OPERATE_OBJECT_NETWORK == iOperateObjectType) {
		} else if (OPERATE_OBJECT_SHARED == iOperateObjectType) {
			sAdPlugin.share(getString(R.string.app_name));
		} else if (OPERATE_OBJECT_COMMEND == iOperateObjectType) {

			sAdPlugin.rate();

		} else if (OPERATE_OBJECT_VIDEO_ADS == iOperateObjectType) {

		} else if (OPERATE_OBJECT_MOVE_GAMES == iOperateObjectType) {
			sAdPlugin.showMoreApps();

		} else if (OPERATE_OBJECT_SPLASH == iOperateObjectType) {
		}

		// Purchase request. It always returns 0, so the caller has to poll BILLING_RESULT (11)
		// to get the outcome.
		if (iOperateObjectType == BILLING_POP) {
			// 0-購買成功 1-失敗 2-等待 3-未購買
			if (!mIsInit) {

				// Without billing setup, the method shows a toast, records failure and returns 0.
				// The next BILLING_RESULT poll then reports 1.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(shooter.this,
								"支付环境不具备，请确认！",
								Toast.LENGTH_LONG).show();
					}
				});

				m_iResult = 1; // 不支援
				return 0;
			}

			if (iOperateObjectType == BILLING_POP) {
				// While a purchase is pending, a second request returns at once instead of
				// starting another flow.
				if (m_iResult == 2) { // 等待(連點兩次)
					return 0;
				} else
					m_iResult = 2;

				// The index is stored before the flow starts, so results and analytics refer to
				// this product.
				m_iOPerate = iOperateValue;
				try {

					mBillingPlugin.launchPurchaseFlow(strPayCode[m_iOPerate],
							new BillingCallback() {
								public void onBilling(boolean success,
										String message) {
									// The callback sets m_iResult to 0 or 1 for the next poll.
									// Toasts are posted to the UI thread because Toast needs it.
									mIsRequest = false;
									Log.e("GameIAPHelper", "onBilling arg0:"
											+ success + " string:" + message);
									if (success) {

										Log.e("GameIAPHelper success",
												"onBilling arg0:" + success
														+ " string:" + message);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(shooter.this,
														"success！",
														Toast.LENGTH_LONG)
														.show();
											}
										});

										m_iResult = 0; // 成功
									} else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(shooter.this,
														"failure！",
														Toast.LENGTH_LONG)
														.show();
											}
										});

										m_iResult = 1; // 購買失敗
									}

								}
							});
				} catch (Exception e) {
				}
			}
		}

		else if (iOperateObjectType == BILLING_RESULT) {
			// The result is captured before the reset, so the caller sees 0 or 1 exactly once and
			// then 3.
			int iResult = m_iResult;

			// 如果結果是0
			if (m_iResult == 0) {

				// Index 0 skips the per-item events but still sends the total. For example, a
				// successful index 2 sends "Continue_game" as "0", then "3" with value 3, then
				// Total_Pay with value 3.
				if (m_iOPerate != 0) {
					// 統計每種成功購買的道具被購買的量
					Map<String, String> m = new HashMap<String, String>();
					// 0表示成功
					m.put(strSucessEventKey[m_iOPerate], "0");
					// call Umeng
					MobclickAgent
							.onEventValue(this, EventID[0], m,
									0);
						
				}

				// 统计此道具的付费金额
				if (m_iOPerate != 0) {
					Map<String, String> m = new HashMap<String, String>();
					// 此道具的价格
					m.put(strSucessEventKey[m_iOPerate], ""
							+ PayValue[m_iOPerate]);
					// call Umeng
					MobclickAgent
							.onEventValue(this, EventID[1], m,
									PayValue[m_iOPerate]);
						
				}

				// 统计成功的价格数量.
				Map<String, String> m = new HashMap<String, String>();
				m.put("Total_Pay", "Total_Pay");
				// call Umeng
				MobclickAgent.onEventValue(this, EventID[3], m,
						PayValue[m_iOPerate]);

				m_iResult = 3; // 未購買
			}

			// 如果結果是1
			if (m_iResult == 1) {
				if (m_iOPerate != 0) {
					// 統計每種道具購買失敗的量
					Map<String, String> m = new HashMap<String, String>();
					// 1表示失敗
					m.put(strSucessEventKey[m_iOPerate], "1");
					// call Umeng
					MobclickAgent
							.onEventValue(this, EventID[0], m,
									0);
				}

				m_iResult = 3; // 未購買
			}

			return iResult;
		}

		else if (iOperateObjectType == UMENG_STATISTIC) {
			// IDs 1066 to 1075 go to EventID[2], 1076 to 1084 to EventID[4], and 2000 and above to
			// EventID[5]. Other IDs are dropped. For example, ID 1070 with parameter 5 sends
			// "Game_Statistics" with {"1070":"5"}.
			m_iStatisticID = iEnviroment;
			m_iStatisticPara = iOperateValue;
			final int iStatisticID = iEnviroment;
			final int iStatisticPara = iOperateValue;

			 // The runnable reads the id and parameter of this call, even when it runs on the UI
			 // thread after a later call.
			 runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// 按统计ID区间选择事件
					if (iStatisticID < 1076 && iStatisticID >= 1066) {
						Map<String, String> m = new HashMap<String, String>();
						m.put("" + iStatisticID, "" + iStatisticPara);
						// call Umeng
						MobclickAgent.onEventValue(shooter.this,
								EventID[2], m,
								0);
									
					}

					else if (iStatisticID < 1085 && iStatisticID >= 1076) {
						Map<String, String> m = new HashMap<String, String>();
						m.put("" + iStatisticID, "" + iStatisticPara);
						// call Umeng
						MobclickAgent.onEventValue(shooter.this,
								EventID[4], m,
								0);
									
					}
					
					else if (iStatisticID >= 2000) {
						Map<String, String> m = new HashMap<String, String>();
						m.put("" + iStatisticID, "" + iStatisticPara);
						// call Umeng
						MobclickAgent.onEventValue(shooter.this,
								EventID[5], m,
								0);
									
					}

				}
			});
		}

		else if (iOperateObjectType == UMENG_AREA_NUM) {
			// The stage number is only stored here.
			m_iCurStage = iOperateValue;
		}

		else if (iOperateObjectType == UMENG_MAIN_GAME_PROCESS_DATA) {
		}

		else if (iOperateObjectType == UMENG_ONLINE_REBORT) {
			// 杀掉当前程序
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		else if (iOperateObjectType == UMENG_START_FEEDBACK) {
			// The feedback agent created in onCreate opens its screen.
			m_umengAgent.startFeedbackActivity();
		}
		// Every code except BILLING_RESULT returns 0.
		return 0;
	}

	public void InitBillData() {
		// mProducts stays null until the product query succeeds. mIsRequest is true while setup or
		// the query is pending.
		mProducts = null;
		// Setup runs asynchronously. Its callback copies success into mIsInit and, only on
		// success, queries the products.
		mIsRequest = true;
		mIsInit = false;
		Log.e("GameIAPHelper", "GameIAPHelper init ");

		mBillingPlugin = new BillingPlugin(this,
				getString(R.string.base64EncodedPublicKey),
				new BillingCallback() {
					@Override
					public void onBilling(boolean success, String message) {
						mIsRequest = false;
						mIsInit = success;
						if (success) {
							mIsRequest = true;

							try {
								mBillingPlugin.queryAllItemsAsync(strPayCode,
										new QueryCallback() {

											@Override
											public void onQueryFinished(
													boolean success,
													Map products) {
												mIsRequest = false;
												if (success) {
													Log.e("GameIAPHelper",
															"onQueryFinished in init : arg0:"
																	+ success
																	+ " products sizi:"
																	+ products.size());
													// A failed query leaves mProducts null while mIsInit
													// stays true, so purchases can still start.
													mProducts = products;
													Log.e("size = ",
															products.size() + "");
												}
											}
										});
							} catch (Exception ex) {
							}
						}

					}
				});
	}
}
