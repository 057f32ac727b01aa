package com.appgo.ad;

/**
 * Stand-in for the ad SDK's JNI bridge. The native game calls the static methods; each hands the
 * call to the listener that init kept and returns its answer.
 */
public class AdPluginJni {
	public interface JniListener {
		int HandleAdsMessage(int iOperateObjectType, int iOperateValue, int iEnviroment);

		int HandleGooglePlayMessage(int iOperateType, int iOperateValue, int iTypeDetail);
	}

	private static JniListener sListener;

	public static void init(JniListener listener) {
		sListener = listener;
	}

	public static int HandleAdsMessage(int iOperateObjectType, int iOperateValue, int iEnviroment) {
		return sListener.HandleAdsMessage(iOperateObjectType, iOperateValue, iEnviroment);
	}

	public static int HandleGooglePlayMessage(int iOperateType, int iOperateValue, int iTypeDetail) {
		return sListener.HandleGooglePlayMessage(iOperateType, iOperateValue, iTypeDetail);
	}
}
