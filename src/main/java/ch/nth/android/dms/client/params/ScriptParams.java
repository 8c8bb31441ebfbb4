package ch.nth.android.dms.client.params;

import ch.nth.android.dms.client.util.DmsClientUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to configure a DMS script call with an instance of this class.
 * <p/>
 * <pre>
 *     final ScriptParams params = new ScriptParams.Builder().addParameter("group", "android").build();
 * </pre>
 * <p/>
 * Then builds the ${@link ScriptParams} immutable instance with ${@link Builder#build()}.
 */
public class ScriptParams implements DmsParams {

    /**
     * A copy of the builder's map, so later changes on that builder don't show up here.
     */
    private final Map<String, String> mParameters;

    protected ScriptParams(Init<?> builder) {
        mParameters = new HashMap<>(builder.mParameters);
    }

    @Override
    public Map<String, String> toQueryMap() {
        // Returns a fresh copy, so callers cannot change these params through the returned map.
        return new HashMap<>(mParameters);
    }

    @Override
    public String toParameters() {
        return DmsClientUtil.queryMapToParameters(toQueryMap());
    }

    /**
     * Builder to be used with ${@link ScriptParams} to provide a fluent API.
     */
    public static class Builder extends Init<Builder> {

        public Builder() {
        }

        public Builder(ScriptParams params) {
            super(params);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    protected static abstract class Init<T extends Init<T>> {

        private final Map<String, String> mParameters = new HashMap<>();

        public Init() {
        }

        /**
         * Copies into this builder's own map, so editing the builder leaves the source params
         * unchanged.
         */
        public Init(ScriptParams params) {
            if (params != null && params.mParameters != null) {
                mParameters.putAll(params.mParameters);
            }
        }

        /**
         * Adding an existing key replaces its earlier value.
         */
        public T addParameter(String key, String value) {
            this.mParameters.put(key, value);
            return self();
        }

        /**
         * Removing an absent key changes nothing.
         */
        public T removeParameter(String key) {
            this.mParameters.remove(key);
            return self();
        }

        public ScriptParams build() {
            return new ScriptParams(this);
        }

        protected abstract T self();
    }
}
