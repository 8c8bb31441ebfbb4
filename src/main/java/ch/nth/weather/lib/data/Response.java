/*
 * Callback that receives either the loaded data or an error object.
 */
package ch.nth.weather.lib.data;

public interface Response<T> {
	void onSuccess(T data);

	void onError(Object error);
}
