/*
 * Holds fixed ad unit IDs for banner, rewarded video and interstitial slots, Amazon app and slot
 * IDs, and a default configuration JSON string.
 */
package org.cocos2dx.javascript;

public class AdConsf {
	public static final String BANNERAD = "YOUR_BANNER_AD_UNIT_ID";
	public static final String REWARDVIDEOAD = "YOUR_REWARD_VIDEO_AD_UNIT_ID";
	public static final String INTERSTITIALAD = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	//Amazon Id
	public static final String AMAZONAPPID = "YOUR_AMAZON_APP_ID";
	public static final String AMAZONINTERID = "YOUR_AMAZON_INTERSTITIAL_SLOT_ID";
	public static final String AMAZONBANNERID = "YOUR_AMAZON_BANNER_SLOT_ID";

	/**
	 * One flat JSON object in which every value is a string, including numbers and booleans such
	 * as "1800" and "false", so readers have to convert each value themselves. Several keys hold
	 * empty strings.
	 */
	public static final String ConstantConf = "{\"config042\":\"0.5\",\"loadVideoMaxTime\":\"30\",\"shopUrl\":\"\",\"discardNative\":\"1800\",\"config050\":\"\",\"interstitialNPV\":\"-1\",\"config051\":\"\",\"config060\":\"0\",\"config001\":\"1800\",\"config005\":\"3\",\"nativeTemplateId\":\"1\",\"discardInterstitial\":\"1800\",\"discardRewardVideo\":\"1800\",\"aolBannerRefreshTime\":\"30\",\"config048\":\"false\",\"delayToNextCache\":\"10\",\"loadTimeCD\":\"0\",\"adLoadWaitingTime\":\"5\",\"interstitialTimeCD\":\"0\",\"config002\":\"3\",\"config003\":\"3\",\"tryCacheTimes\":\"0\",\"videoLoadWaitingTime\":\"10\",\"InterstitialCoverTime\":\"1.5\",\"config043\":\"0\",\"discardMenu\":\"1800\",\"discardVideo\":\"1800\",\"discardBanner\":\"1800\",\"config004\":\"3\",\"config040\":\"false\",\"bannerTimeCD\":\"20\",\"config061\":\"0\",\"config052\":\"\",\"delayToChangeText\":\"5\",\"nativeRefreshInterval\":\"1\",\"interstitialCD\":\"1\",\"config041\":\"\",\"nativeMenuTimeCD\":\"0\",\"nativeAdsCloseTime\":\"3\",\"bannerRefreshTime\":\"20\",\"config068\":\"43200\",\"weightGroup\":\"ABTest_default\",\"foregroundAdCD\":\"120\",\"OpenAd\":\"5\",\"InterstitialShowSwitch\":\"1\",\"brick_color_type\":\"2\",\"AdShowSwitch\":\"1\",\"level_ab_test\":\"false\",\"level_type\":\"0\",\"twist_enable\":\"1\",\"openNativeBannerAddition\":\"1\",\"RVShowSwitch\":\"1\"}";
}
