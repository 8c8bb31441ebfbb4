/*
 * Callback for results: onSuccess receives the data and onError receives an error object of any
 * type. SimpleBooleanResponse passes both on to a wrapped Response when one was given, and drops
 * them when there is none.
 */
package ch.nth.news.lib.data;

public interface Response<T> {
    void onSuccess(T data);

    void onError(Object error);

    // Forwards results to an optional wrapped response
    class SimpleBooleanResponse implements Response<Boolean> {

        private final Response<Boolean> response;

        public SimpleBooleanResponse() {
            this.response = null;
        }

        public SimpleBooleanResponse(Response<Boolean> response) {
            this.response = response;
        }

        @Override
        public void onSuccess(Boolean data) {
            if(response != null) {
                response.onSuccess(data);
            }
        }

        @Override
        public void onError(Object error) {
            if(response != null) {
                response.onError(error);
            }
        }
    }
}
