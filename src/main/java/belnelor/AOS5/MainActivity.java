/*
 * Hosts the native-backed OpenGL view and an interstitial ad. onCreate loads the layout, gives the
 * view its private storage path, registers it with the base activity and stores itself in a static
 * field. The static OnInterstitial uses that field and the shared interstitial to show an ad on
 * the UI thread. Whenever an interstitial closes, a new one is requested so one can be ready for
 * the next call.
 */
package belnelor.AOS5;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.WindowManager;

import com.ads.ad.ADCode;
import com.framework.OGLActivity;
import com.framework.OGLView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class MainActivity extends OGLActivity {

    public static final boolean SIMUL = false;

    private OGLView mView;
    private static MainActivity activity = null;

    static {
        // Runs when the class initializes, so the library is loaded before onCreate builds the
        // native-backed view.
        System.loadLibrary("aos4-jni");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ADCode.initView(this);
        ADCode.showResumeInterstitial();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Allows every operation on the main thread, so disk or network work there is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.activity_main);
        mView = findViewById(R.id.main_view);
        // The native side receives the app's private files directory with a trailing separator.
        mView.setPath(getFilesDir() + File.separator);

        setCurrView(mView);

        // OnInterstitial is static and uses this field to reach the UI thread.
        activity = this;

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
}

    @Override
    protected void onPause() {
        ADCode.onPause();
        super.onPause();
        mView.onPause();
    }

    @Override
    protected void onResume() {
        ADCode.onResume();
        super.onResume();
        mView.onResume();
    }

    @Override
    protected void onOGLResume() {
        super.onOGLResume();
        mView.onOGLResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private static InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * onCreate must have run first, because activity and mInterstitialAd are set there. If no ad
     * has finished loading, nothing is shown.
     */
    public static void OnInterstitial(int val){
        System.out.println("////////111111111///////////////////////////////////////////////OnInterstitial.");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    System.out.println("OnInterstitial.");
                }
            }
        });
    }
}
