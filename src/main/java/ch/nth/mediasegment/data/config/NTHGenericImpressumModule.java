/*
 * Turns the impressum module's main_url into a bundle with one entry, "url", the same key that
 * WebViewFragment uses for its argument.
 */
package ch.nth.mediasegment.data.config;

import android.os.Bundle;

import ch.nth.mediasegment.data.base.ModuleAbstract;

/**
 * The impressum: a page at main_url.
 */
public class NTHGenericImpressumModule extends ModuleAbstract {

    @Override
    public Bundle generateIntentBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", getMainUrl());
        return bundle;
    }
}
