package com.seldavo.pulltozoomview;

public final class R {
    public static final class attr {
        public static final int contentView=0x7f010041;
        public static final int headerView=0x7f010040;
        public static final int isHeaderParallax=0x7f010043;
        public static final int zoomView=0x7f010042;
    }
    public static final class id {
        public static final int scrollview=0x7f06000d;
    }
    public static final class string {
        public static final int app_name=0x7f09000a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070012;
        public static final int AppTheme=0x7f070013;
    }
    public static final class styleable {
        public static final int[] PullToZoomView={
            0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043
        };
        public static final int PullToZoomView_contentView=1;
        public static final int PullToZoomView_headerView=0;
        public static final int PullToZoomView_isHeaderParallax=3;
        public static final int PullToZoomView_zoomView=2;
    }
}
