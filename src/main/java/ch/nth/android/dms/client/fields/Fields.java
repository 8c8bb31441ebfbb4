package ch.nth.android.dms.client.fields;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to facilitate the definition of fields which need to be included or excluded in the response of a DMS call.
 * Those definitions are to be used in ${@link ch.nth.android.dms.client.params.GetParams.Builder} and ${@link ch.nth.android.dms.client.params.GetOneParams.Builder}.
 */
public abstract class Fields {

    public abstract Map<String, FieldInclusion> getFields();

    /**
     * Includes specified fields in response.
     *
     * @param fields fields to be included.
     * @return a ${@link SimpleFields} with the fields specified and ${@link FieldInclusion#ON}.
     */
    public static Fields include(String... fields) {
        // Every named field gets ON. A name passed twice ends up as a single map entry.
        final SimpleFields inclusion = new SimpleFields(FieldInclusion.ON);
        for (String field : fields) {
            inclusion.applyOn(field);
        }
        return inclusion;
    }

    /**
     * Excludes specified fields from response.
     *
     * @param fields fields to be excluded.
     * @return a ${@link SimpleFields} with the fields specified and ${@link FieldInclusion#OFF}.
     */
    public static Fields exclude(String... fields) {
        // Every named field gets OFF. An empty argument list yields an empty map.
        final SimpleFields inclusion = new SimpleFields(FieldInclusion.OFF);
        for (String field : fields) {
            inclusion.applyOn(field);
        }
        return inclusion;
    }

    /**
     * Class which handles the {@link FieldInclusion#ON} And {@link FieldInclusion#OFF} of the fields.
     */
    public static class SimpleFields extends Fields {

        /**
         * Keyed by field name, so applying the same field again keeps one entry.
         */
        final Map<String, FieldInclusion> mFields = new HashMap<>();

        final FieldInclusion mFieldInclusion;

        public SimpleFields(FieldInclusion fieldInclusion) {
            mFieldInclusion = fieldInclusion;
        }

        /**
         * One instance holds a single inclusion, so it cannot mix ON and OFF fields.
         */
        public SimpleFields applyOn(String field) {
            mFields.put(field, mFieldInclusion);
            return this;
        }

        @Override
        public Map<String, FieldInclusion> getFields() {
            // Returns the live map. Params built from it hold the same map, so later applyOn calls
            // are visible there too.
            return mFields;
        }
    }

}
