package com.obtalio.roundedimageview;

public final class R {
    public static final class attr {
        /**  边框宽度
         */
        public static final int border_width = 0x7f010000;
        /** 边框颜色
         */
        public static final int border_color = 0x7f010080;
        /** 边框形状 圆角或圆形
         */
        public static final int shape = 0x7f010081;
    }
    public static final class styleable {
        /** Attributes that can be used with a RoundedImageView.
         @see #RoundedImageView_border_color
         @see #RoundedImageView_border_width
         @see #RoundedImageView_shape
         */
        public static final int[] RoundedImageView = {
            0x7f010000, 0x7f010080, 0x7f010081
        };
        /**
          <p>This symbol is the offset where the {@link com.obtalio.roundedimageview.R.attr#border_color}
          attribute's value can be found in the {@link #RoundedImageView} array.
*/
        public static final int RoundedImageView_border_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.obtalio.roundedimageview.R.attr#border_width}
          attribute's value can be found in the {@link #RoundedImageView} array.
*/
        public static final int RoundedImageView_border_width = 0;
        /**
          <p>This symbol is the offset where the {@link com.obtalio.roundedimageview.R.attr#shape}
          attribute's value can be found in the {@link #RoundedImageView} array.
*/
        public static final int RoundedImageView_shape = 2;
    };
    public static final class string {
        public static final int app_name = 0x7f0c0012;
    }
    public static final class id {
        public static final int circle = 0x7f0a0038;
        public static final int round = 0x7f0a0039;
    }
}
