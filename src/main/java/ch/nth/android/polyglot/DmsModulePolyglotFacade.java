/*
 * Facade for feeds whose JSON parses into a single DmsModule, which serves directly as the
 * translation module whatever name is asked for. Subclasses supply the credential and secret sent
 * as an ApiKey Authorization header on the network request.
 */
package ch.nth.android.polyglot;

import android.text.TextUtils;

import ch.nth.android.polyglot.gson.DmsModule;
import ch.nth.android.polyglot.model.Module;
import ch.nth.networking.hauler.HurlRequest;
import ch.nth.networking.hauler.gson.GsonParser;

public abstract class DmsModulePolyglotFacade extends PolyglotFacade<DmsModule> {

    public DmsModulePolyglotFacade() {
        super(GsonParser.create(DmsModule.class));
    }

    @Override
    protected Module getFromGeneric(DmsModule generic, String moduleName) {
        return generic;
    }

    @Override
    protected HurlRequest getHurlRequest() {
        // Without a URL this returns null, which putIfNonNull skips, leaving only the cache and
        // assets sources.
        if (!TextUtils.isEmpty(getUrl())) {
            return new HurlRequest.Builder()
                    .setUrl(getUrl())
                    .setCacheOnSuccess(true)
                    .setCacheFallback(true)
                    .setTimeoutMillis(getHurlRequestTimeoutMillis())
                    .addHeader("Authorization", String.format("ApiKey %s:%s", getDmsCredential(), getDmsSecret()))
                    .build();
        } else {
            return null;
        }
    }

    protected abstract String getDmsCredential();

    protected abstract String getDmsSecret();
}
