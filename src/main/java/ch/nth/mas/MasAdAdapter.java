/*
 * Contract for ad adapters: requestAd loads an ad and reports through the listener, and getAdView
 * then supplies the view to show, or null.
 */
package ch.nth.mas;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public interface MasAdAdapter {
			
	void requestAd(@NonNull Context context, @NonNull AdListener listener, @NonNull Bundle bundle);
	
	@Nullable
	View getAdView();
}
