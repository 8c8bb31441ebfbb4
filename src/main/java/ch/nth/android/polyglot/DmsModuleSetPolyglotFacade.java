/*
 * Facade for feeds parsed into a DmsModuleSet, from which the module is picked by name. The
 * network request carries an ApiKey Authorization header built from subclass values.
 */
package ch.nth.android.polyglot;

import android.text.TextUtils;

import ch.nth.android.polyglot.gson.DmsModuleSet;
import ch.nth.android.polyglot.model.Module;
import ch.nth.networking.hauler.HurlRequest;
import ch.nth.networking.hauler.gson.GsonParser;

public abstract class DmsModuleSetPolyglotFacade extends PolyglotFacade<DmsModuleSet> {

    public DmsModuleSetPolyglotFacade() {
        super(GsonParser.create(DmsModuleSet.class));
    }

    @Override
    protected Module getFromGeneric(DmsModuleSet generic, String moduleName) {
        // The null check is needed because getData returns null when every source fails and no
        // default instance can be created.
        return (generic == null) ? null : generic.getModule(moduleName);
    }

    @Override
    protected HurlRequest getHurlRequest() {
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
