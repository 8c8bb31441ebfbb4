package ch.nth.android.dms.client.params;

import java.util.Map;

/**
 * Interface which configures the calls to the Dms service.
 *
 * @see GetParams
 * @see GetOneParams
 * @see ModifyParams
 */
public interface DmsParams {

    /**
     * Method that turns the params into a key-value mapping.
     *
     * @return The map of parameters for this call.
     */
    Map<String, String> toQueryMap();

    /**
     * Method that turns the params into a string that can be appended to a URI.
     *
     * @return The parameters that will be used in a call to the server.
     */
    String toParameters();
}
