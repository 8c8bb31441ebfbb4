package ch.nth.weather.lib.exceptions;

/**
 * The application hands out no WeatherProvider for a screen.
 */
public class MissingProviderException extends RuntimeException {

    public MissingProviderException() {
        super("WeatherProvider is missing");
    }
}
