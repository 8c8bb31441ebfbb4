/*
 * Stand-in for the nexage SourceKit MRAID library, which has no artifact: what an MRAID ad view
 * tells its host.
 */
package org.nexage.sourcekit.mraid;

public interface MRAIDViewListener {

    void mraidViewLoaded(MRAIDView mraidView);

    void mraidViewExpand(MRAIDView mraidView);

    void mraidViewClose(MRAIDView mraidView);

    boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY);
}
