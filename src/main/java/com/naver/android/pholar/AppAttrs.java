package com.naver.android.pholar;

/**
 * The styleable attribute sets the app's custom views read in their constructors.
 */
public class AppAttrs {

    public static class Styleables {
        public static final int[] EquitableTextView = R.styleable.EquitableTextView;
        public static final int[] CollageView = R.styleable.CollageView;
        public static final int[] FontSettableTextView = R.styleable.FontSettableTextView;
        public static final int[] VideoSectionTimeLine = R.styleable.VideoSectionTimeLine;
        public static final int[] GridLayout_Layout = android.support.v7.gridlayout.R.styleable.GridLayout_Layout;
    }
}
