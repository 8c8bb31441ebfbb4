package ch.nth.android.gcm;

public final class R {

    public static final class attr {

        public static final int circleCrop = 0x7f0100d7;
        public static final int imageAspectRatio = 0x7f0100d6;
        public static final int imageAspectRatioAdjust = 0x7f0100d5;
    }
    public static final class id {

        public static final int adjust_height = 0x7f0d0035;
        public static final int adjust_width = 0x7f0d0036;
        public static final int none = 0x7f0d0019;
    }
    public static final class integer {

        public static final int google_play_services_version = 0x7f0e0008;
    }
    public static final class string {

        public static final int common_google_play_services_unknown_issue = 0x7f07001b;
    }
    public static final class styleable {

        public static final int[] LoadingImageView = {
                0x7f0100d5, 0x7f0100d6, 0x7f0100d7
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
