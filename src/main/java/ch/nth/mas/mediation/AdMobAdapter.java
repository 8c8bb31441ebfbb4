/*
 * Adapts Google Mobile Ads to the MasAdAdapter interface. requestAd reads an ad unit id ("key")
 * and a "type" from the configuration bundle, builds one AdRequest, and loads either an
 * interstitial or a banner. Each Google listener callback is passed on to the MAS listener. Only a
 * banner is kept in adView for getAdView. An interstitial shows itself on load and leaves adView
 * null.
 */
package ch.nth.mas.mediation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import ch.nth.mas.AdListener;
import ch.nth.mas.MasAdAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Mediation for AdMob.
 */
public class AdMobAdapter implements MasAdAdapter {
    private AdView adView;

    @Override
    public void requestAd(@NonNull final Context context, @NonNull final AdListener listener, @NonNull Bundle configuration) {
        // Cleared first so that after an interstitial request or a missing key, getAdView returns
        // null rather than a banner from an earlier call.
        adView = null;

        String key = configuration.getString("key", "");
        String type = configuration.getString("type", "");

        // A missing or empty key fails at once, before any SDK object is created.
        if (TextUtils.isEmpty(key)) {
            listener.onAdFailedToLoad();
            return;
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("D2FFC46DE8055412587AEDEAEFDA6022")
                .build();

        // Any other type, including the empty default, gives a banner: "Interstitial" matches,
        // "banner" or "" does not.
        if (type.equalsIgnoreCase("interstitial")) {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(key);

            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    listener.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    // The errorCode is dropped, so the MAS listener learns only that loading
                    // failed.
                    listener.onAdFailedToLoad();
                }

                @Override
                public void onAdLeftApplication() {
                    listener.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    listener.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    // The ad is shown before the listener is told it loaded.
                    interstitialAd.show();
                    listener.onAdLoaded();
                }
            });

            interstitialAd.loadAd(adRequest);
        } else {
            // Banners always use the fixed AdSize.BANNER.
            adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(key);

            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    listener.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    listener.onAdFailedToLoad();
                }

                @Override
                public void onAdLeftApplication() {
                    listener.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    listener.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    listener.onAdLoaded();
                }
            });

            adView.loadAd(adRequest);
        }
    }


    @Nullable
    @Override
    public View getAdView() {
        // Null until a banner request has run; the view is returned even before its load finishes.
        return adView;
    }
}
