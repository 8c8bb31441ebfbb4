package ch.nth.android.dms.client.model;

import java.util.Map;

/**
 * Interface which allows a class to serialize itself into a valid Json string for DMS services.
 */
public interface JsonSerializable {
    /**
     * Serializes itself into a {@link Map} that later will be transformed into a valid DMS Json.
     *
     * @param idKey The Json key used for id objects.
     * @return The {@link Map} representation of this object.
     */
    Map<String, Object> toMap(String idKey);
}
