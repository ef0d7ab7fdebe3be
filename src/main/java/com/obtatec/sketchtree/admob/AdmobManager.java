/*
 * Runs AdMob for the whole process through one shared instance that InitAdmob creates only when
 * mShowAds is true. The instance observes the process lifecycle, initializes the SDK and preloads
 * a default interstitial. Static helpers load banners and interstitials with one shared AdRequest,
 * show an interstitial only after a minimum gap since the last one, and then reload it. When the
 * app returns after more than Admob_OpenAds_Limit_Time seconds away, onStart tries a cached
 * app-open ad and falls back to an interstitial. Most helpers return false or do nothing until
 * InitAdmob has run.
 */
package com.obtatec.sketchtree.admob;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.obtatec.sketchtree.PXActivityManager;

import java.util.Date;

public class AdmobManager implements LifecycleObserver {

    public static final String Admob_App_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String Admob_Banner_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String Admob_Interstitial_ID = "ca-app-pub-0000000000000000/0000000002";

    /**
     * Seconds the app must spend in the background before onStart tries to show an ad.
     */
    public static double Admob_OpenAds_Limit_Time = 30;
    private static final String Admob_OpenAds_Test_ID = "ca-app-pub-3940256099942544/3419835294";
    private static final String Admob_OpenAds_ID = "ca-app-pub-0000000000000000/0000000003";
    /**
     * Default minimum seconds between interstitial shows, used by the two-argument-free overload
     * of tryToShowInterstitialAd.
     */
    public static double Admob_Show_Limit_Time = 25;

    /**
     * Also decides in InitAdmob whether the singleton is created at all, so if it is false at that
     * point Admob() returns null for the rest of the process.
     */
    public static boolean mShowAds = true;
    /**
     * Static so both open-ad show paths share it; it is set when an open ad appears and cleared on
     * dismissal.
     */
    private static boolean isShowingOpenAd = false;

    private static AdmobManager sharedInstance = null;
    /**
     * Null contexts are ignored, and once the instance exists later calls do nothing, so the first
     * context passed is kept for the life of the process.
     */
    public static void InitAdmob(Context context) {
        if (context == null) {
            return;
        }
        if (sharedInstance == null) {
            if (mShowAds) {
                sharedInstance = new AdmobManager(context);
            }
        }
    }

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback openAdsLoadCallback;

    private Context mContext = null;

    private AdRequest mAdmobRequest = null;
    private InterstitialAd mInterstitialAd = null;
    /**
     * Epoch seconds of the last interstitial shown here; while it is 0 the first show is never
     * blocked by the gap check.
     */
    private double mInterstitialLastShowTime = 0;
    /**
     * Epoch seconds, written in onStop and onDestroy. While it is 0, the gap check in onStart always
     * passes.
     */
    private double mOpenAdsInBackgroundTime = 0;
    /**
     * Epoch milliseconds at which the cached app-open ad finished loading; read by the four-hour
     * freshness check.
     */
    private long openAdsLoadTime = 0;

    private AdmobManager(Context context) {
        mContext = context;
        // ProcessLifecycleOwner reports the app as a whole, so onStart and onStop below fire on
        // entering the foreground and the background, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("AdmobManager", "Admob initialize completed.");
                if (initializationStatus != null) {
                    initializationStatus.getAdapterStatusMap();
                }
            }
        });

        mAdmobRequest = new AdRequest.Builder().build();

        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(Admob_Interstitial_ID);

        // The default interstitial loads now and reloads in onAdClosed, which keeps one ready for
        // tryToShowInterstitialAd(null).
        mInterstitialAd.loadAd(mAdmobRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdmobManager", " interstitial Ad load failed.");
            }

            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(mAdmobRequest);
            }
        });
    }

    public static AdmobManager Admob() {
        return sharedInstance;
    }


    // MARK: ------- Utilities -------

    public static boolean isInterstitialAdLoad() {
        // Checks only the default interstitial; ads built with newInterstitialAd are not
        // considered.
        if (sharedInstance == null || sharedInstance.mInterstitialAd == null) {
            return false;
        }
        if (!mShowAds) {
            return false;
        }
        return sharedInstance.mInterstitialAd.isLoaded();
    }

    /**
     * Returns an unloaded ad with the shared unit id; callers load it through
     * requestInterstitialAd and then pass it to tryToShowInterstitialAd.
     */
    public static InterstitialAd newInterstitialAd(Context context, AdListener listener) {
        if(sharedInstance == null || context == null) {
            return null;
        }
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(Admob_Interstitial_ID);
        if(listener != null) {
            ad.setAdListener(listener);
        }
        return ad;
    }

    public static void requestBannerAd(AdView bannerAd) {
        if (sharedInstance == null || bannerAd == null) {
            return;
        }
        bannerAd.loadAd(sharedInstance.mAdmobRequest);
    }

    public static void requestInterstitialAd(InterstitialAd ad) {
        if (sharedInstance == null || ad == null) {
            return;
        }
        ad.loadAd(sharedInstance.mAdmobRequest);
    }

    public static boolean tryToShowInterstitialAd(InterstitialAd ad) {
        if (sharedInstance == null) {
            return false;
        }
        if (ad == null) {
            ad = sharedInstance.mInterstitialAd;
        }

        // Times are seconds as doubles. Example: a last show at 1000.0 and a current time of
        // 1020.0 give 20, which is under 25, so the call refuses and, if the ad is not already
        // loading, starts a load so it can be ready next time.
        if (System.currentTimeMillis() / 1000.0 - sharedInstance.mInterstitialLastShowTime < Admob_Show_Limit_Time
                || ad == null || !ad.isLoaded()) {
            if (sharedInstance != null && ad != null && !ad.isLoading()) {
                ad.loadAd(sharedInstance.mAdmobRequest);
            }
            return false;
        }
        if (mShowAds) {
            ad.show();
            sharedInstance.mInterstitialLastShowTime = System.currentTimeMillis() / 1000.0;
            ad.loadAd(sharedInstance.mAdmobRequest);
        }
        return true;
    }

    /**
     * Same logic, with the minimum gap supplied by the caller; onStart passes 40 seconds.
     */
    public static boolean tryToShowInterstitialAd(InterstitialAd ad, double limitTime) {
        if (sharedInstance == null) {
            return false;
        }
        if (ad == null) {
            ad = sharedInstance.mInterstitialAd;
        }

        if (System.currentTimeMillis() / 1000.0 - sharedInstance.mInterstitialLastShowTime < limitTime
                || ad == null || !ad.isLoaded()) {
            if (sharedInstance != null && ad != null && !ad.isLoading()) {
                ad.loadAd(sharedInstance.mAdmobRequest);
            }
            return false;
        }
        if (mShowAds) {
            ad.show();
            sharedInstance.mInterstitialLastShowTime = System.currentTimeMillis() / 1000.0;
            ad.loadAd(sharedInstance.mAdmobRequest);
        }
        return true;
    }

    public static boolean showBannerAds(AdView ad) {
        // When ads are off the banner is hidden with GONE instead of loaded; the returned mShowAds
        // tells the caller which happened.
        if (ad != null) {
            if (mShowAds) {
                requestBannerAd(ad);
            } else {
                ad.setVisibility(View.GONE);
            }
        }
        return mShowAds;
    }

    // MARK: ------- Open Ads -------

    public void fetchOpenAd() {
        // Loads asynchronously; appOpenAd and its load time are set only in onAppOpenAdLoaded, and
        // a failure leaves the cache empty for the next attempt.
        if (!mShowAds) {
            return;
        }
        if (isOpenAdAvailable()) {
            return;
        }

        openAdsLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(@NonNull AppOpenAd appOpenAd) {
                AdmobManager.this.appOpenAd = appOpenAd;
                AdmobManager.this.openAdsLoadTime = (new Date()).getTime();
            }

            @Override
            public void onAppOpenAdFailedToLoad(@NonNull LoadAdError loadAdError) {

            }
        };
        AdRequest request = getOpenAdRequest();
        AppOpenAd.load(AdmobManager.this.mContext, Admob_OpenAds_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, openAdsLoadCallback);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, under 4 × 3,600,000 = 14,400,000,
        // so it still counts as fresh.
        long dateDifference = (new Date()).getTime() - this.openAdsLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < numMilliSecondsPerHour * numHours);
    }

    private AdRequest getOpenAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isOpenAdAvailable() {
        // Cached ads older than four hours count as unavailable, which lets fetchOpenAd load a
        // replacement.
        return this.appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public boolean showOpenAdIfAvailable() {
        // Each refusal also starts a fetch, so a later return to the foreground may find an ad
        // ready.
        if (isShowingOpenAd || !isOpenAdAvailable()) {
            Log.d("AdmobManager", "Can not show open ads.");
            fetchOpenAd();
            return false;
        }
        Log.d("AdmobManager", "Will show ad.");

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the cache on dismissal means each loaded open ad is shown at most once
                // before a new one is fetched.
                AdmobManager.this.appOpenAd = null;
                isShowingOpenAd = false;
                fetchOpenAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingOpenAd = true;
            }
        };
        // Shown over the activity that PXActivityManager reports as current; true is returned once
        // the show is requested, before any callback reports the outcome.
        this.appOpenAd.show(PXActivityManager.manager().getCurrentActivity(), fullScreenContentCallback);
        return true;
    }


    public interface OpenAdsListener {
        void openAdsDidOpen(boolean result);
    }

    /**
     * The listener hears false at once when nothing can be shown; otherwise it later hears true
     * when the ad appears or false if showing fails.
     */
    public void showOpenAds(OpenAdsListener listener) {
        if (isShowingOpenAd || !isOpenAdAvailable()) {
            Log.d("AdmobManager", "Can not show open ads.");
            fetchOpenAd();
            if(listener != null) {
                listener.openAdsDidOpen(false);
            }
            return;
        }
        Log.d("AdmobManager", "Will show ad.");

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                AdmobManager.this.appOpenAd = null;
                isShowingOpenAd = false;
                fetchOpenAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Log.d("AdmobManager", "show open ads failed.");
                if(listener != null) {
                    listener.openAdsDidOpen(false);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingOpenAd = true;
                if(listener != null) {
                    listener.openAdsDidOpen(true);
                }
            }
        };
        this.appOpenAd.show(PXActivityManager.manager().getCurrentActivity(), fullScreenContentCallback);
    }

    // MARK: ------- OnLifecycle -------

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        Log.d("Lifecycle", "onCreate");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d("Lifecycle", "onStart");

        // 显示开屏广告
        if (System.currentTimeMillis() / 1000.0 - mOpenAdsInBackgroundTime > Admob_OpenAds_Limit_Time) {
            if (!showOpenAdIfAvailable()) {
                tryToShowInterstitialAd(null, 40);
            }
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.d("Lifecycle", "onResume");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Log.d("Lifecycle", "onPause");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        Log.d("Lifecycle", "onStop");
        // Marks when the app went to the background; onStart measures the time away from this
        // value.
        mOpenAdsInBackgroundTime = System.currentTimeMillis() / 1000.0;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Log.d("Lifecycle", "onDestroy");
        mOpenAdsInBackgroundTime = System.currentTimeMillis() / 1000.0;
    }
}
