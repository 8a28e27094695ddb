// Stand-in for the ads service's banner: an empty view. No ad exists here, so a load reports
// success on the main thread while the device has a network, and a network error without one,
// logging each outcome under the tag Ads as the service does.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // The request is ignored; only connectivity at the moment of the call decides the outcome,
        // unlike the real banner, which asks the service for an ad.
        report(getContext(), adListener, null);
    }

    /** Posts the load's outcome; a success also runs onLoaded first. */
    static void report(Context context, final AdListener listener, final Runnable onLoaded) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("Ads", online ? "Ad loaded" : "Ad failed to load: network error");
                if (online && onLoaded != null) {
                    onLoaded.run();
                }
                if (listener == null) {
                    return;
                }
                if (online) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(2); // the service's network error code
                }
            }
        });
    }
}
