package com.zenvatra.nojapsleft.free.mobwin;

public final class R {
    public static final class attr {
        public static final int backAlpha=0x7f010002;
        public static final int backColor=0x7f010000;
        public static final int textColor=0x7f010001;
        public static final int titleColor=0x7f010003;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int logos=0x7f020001;
        public static final int mobile=0x7f020002;
    }
    public static final class id {
        public static final int adview=0x7f050002;
        public static final int gameview=0x7f050001;
        public static final int logome=0x7f050000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int mm=0x7f030001;
        public static final int mobwin=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int besure=0x7f040012;
        public static final int cancle=0x7f040013;
        public static final int confirm=0x7f040006;
        public static final int gotobuy=0x7f040004;
        public static final int initia=0x7f040001;
        public static final int inputyourname=0x7f040011;
        public static final int lt=0x7f040002;
        public static final int more=0x7f040003;
        public static final int nodown=0x7f04000b;
        public static final int nosdhints=0x7f040005;
        public static final int notingput=0x7f040014;
        public static final int pleasewait=0x7f040015;
        public static final int resourceint=0x7f040007;
        public static final int submittingcode=0x7f040016;
        public static final int submitwarning=0x7f040010;
        public static final int tempplay=0x7f04000c;
        public static final int unsupsol=0x7f040008;
        public static final int updatemsg=0x7f040009;
        public static final int updatewarning=0x7f04000d;
        public static final int warmwarning=0x7f04000e;
        public static final int yesdown=0x7f04000a;
        public static final int yourcode=0x7f04000f;
    }
    public static final class styleable {
        public static final int[] AdView={ 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003 };
        public static final int AdView_backAlpha=2;
        public static final int AdView_backColor=0;
        public static final int AdView_textColor=1;
        public static final int AdView_titleColor=3;
    }
}
