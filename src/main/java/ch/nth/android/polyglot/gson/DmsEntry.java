package ch.nth.android.polyglot.gson;

import ch.nth.android.polyglot.model.BaseEntry;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads data in the following form
 *
 * "key":"something",
 * "app_key":"something_short",
 * "values":{
 *      "en":"value EN 1",
 *      "de":"value DE 1",
 *      "fr":"value FR 1"
 * }
 */
public class DmsEntry extends BaseEntry {

    /**
     * Either "key" or "app_key" names the entry. It stays "" when both are absent.
     */
    @SerializedName(value = "key", alternate = "app_key")
    private String mName = "";

    /**
     * Maps language codes to translated text. It stays empty when "values" is absent.
     */
    @SerializedName("values")
    private Map<String, String> mValues = new HashMap<>(4);

    @Override
    public String getName() {
        return mName;
    }

    @Override
    protected Map<String, String> getValues() {
        return mValues;
    }
}
