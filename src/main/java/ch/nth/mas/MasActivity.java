/*
 * Reuses the MRAID browser activity, hiding its button bar once super.onCreate has built it.
 */
package ch.nth.mas;

import android.os.Bundle;
import android.view.View;

import org.nexage.sourcekit.mraid.MRAIDBrowser;

public class MasActivity extends MRAIDBrowser {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buttonLayout.setVisibility(View.GONE);
	}
}
