/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package ch.nth.mediasegment;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "ch.nth.mediasegment.lajmpress.permission.C2D_MESSAGE";
	}
}
