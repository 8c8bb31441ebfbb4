package ch.nth.mas;

public final class R {
	public static final class attr {
		public static final int masAppId = 0x7f01002d;
		public static final int masConfigUrl = 0x7f01002f;
		public static final int masInline = 0x7f010030;
		public static final int masSubPlace = 0x7f01002e;
	}
	public static final class styleable {
		public static final int[] AdView = {
			0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030
		};
		public static final int AdView_masAppId = 0;
		public static final int AdView_masSubPlace = 1;
		public static final int AdView_masConfigUrl = 2;
		public static final int AdView_masInline = 3;
	}
}
