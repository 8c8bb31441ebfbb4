package ch.nth.mas;

/**
 * What happens to an ad: it loads or fails, is clicked, opens and closes a full-screen view, or
 * leaves the app.
 */
public interface AdListener {

	void onAdLoaded();

	void onAdFailedToLoad();

	void onAdClicked();

	void onAdOpened();

	void onAdClosed();

	void onAdLeftApplication();
}
