package com.tellalio.android.instantheartrate.classic;

/** 
 * R class contains wrapper classes for all resources we use.
 */

public final class R {
    public static final class attr {
        public static final int ad_text=0x7f010008;
        public static final int adfonic_adslot_id=0x7f010000;
        public static final int background_colour=0x7f010005;
        public static final int loading_text=0x7f010004;
        public static final int progress_text=0x7f010003;
        public static final int progress_title=0x7f010002;
        public static final int show_progress_dialog=0x7f010001;
        public static final int test_mode=0x7f010007;
        public static final int text_colour=0x7f010006;
    }
    public static final class drawable {
        public static final int empty_image=0x7f020000;
        public static final int gradient_bg=0x7f020001;
        public static final int heart=0x7f020002;
        public static final int heart_small=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int icon2=0x7f020005;
        public static final int lamp_cb=0x7f020006;
        public static final int lamp_off=0x7f020007;
        public static final int lamp_on=0x7f020008;
        public static final int panel_button_down=0x7f020009;
        public static final int panel_full=0x7f02000a;
        public static final int panel_full_base=0x7f02000b;
        public static final int share_button=0x7f02000c;
        public static final int tab_back=0x7f02000d;
        public static final int tab_measure=0x7f02000e;
        public static final int tab_measure_radio=0x7f02000f;
        public static final int tab_measure_sel=0x7f020010;
        public static final int tab_record=0x7f020011;
        public static final int tab_record_radio=0x7f020012;
        public static final int tab_record_sel=0x7f020013;
        public static final int tab_settings=0x7f020014;
        public static final int tab_settings_radio=0x7f020015;
        public static final int tab_settings_sel=0x7f020016;
        public static final int zone_needle=0x7f020017;
        public static final int zones_bar=0x7f020018;
    }
    public static final class id {
        public static final int ButtonBackToApp=0x7f060026;
        public static final int ButtonClose=0x7f06002c;
        public static final int ButtonMHRFromAge=0x7f060022;
        public static final int ButtonRHRFromAge=0x7f060020;
        public static final int ButtonRateOnMarket=0x7f060025;
        public static final int ButtonShare=0x7f060013;
        public static final int CBCameraLed=0x7f060027;
        public static final int CBDisplaySleep=0x7f06002a;
        public static final int CBShowAds=0x7f060029;
        public static final int CBStats=0x7f060028;
        public static final int CheckBoxLamp=0x7f060010;
        public static final int CheckedTextView01=0x7f060024;
        public static final int DPBirth=0x7f06001b;
        public static final int FrameLayout01=0x7f06000e;
        public static final int IBLamp=0x7f060006;
        public static final int ImageView01=0x7f060004;
        public static final int ImageView02=0x7f06000f;
        public static final int LinearLayout01=0x7f060003;
        public static final int LinearLayout02=0x7f06000b;
        public static final int LinearLayout03=0x7f060007;
        public static final int MainLayout=0x7f060018;
        public static final int RelativeLayout01=0x7f060002;
        public static final int RelativeLayout02=0x7f06001d;
        public static final int RelativeLayout03=0x7f060023;
        public static final int Spinner01=0x7f06002b;
        public static final int SpinnerMHR=0x7f060021;
        public static final int SpinnerRHR=0x7f06001f;
        public static final int TVAge=0x7f06001c;
        public static final int TVHeartsGray=0x7f060011;
        public static final int TVHeartsRed=0x7f060012;
        public static final int TVHrLabel=0x7f060014;
        public static final int TVHrValue=0x7f060015;
        public static final int TVLabelRHR=0x7f06001e;
        public static final int TVRrpLabel=0x7f060016;
        public static final int TVRrpValue=0x7f060017;
        public static final int TextView01=0x7f060009;
        public static final int TextView03=0x7f06001a;
        public static final int TextView2=0x7f060005;
        public static final int VideoView01=0x7f060008;
        public static final int aboutdialog=0x7f060000;
        public static final int aboutweb=0x7f060001;
        public static final int adLayout1=0x7f06000a;
        public static final int adLayout2=0x7f06000d;
        public static final int banner_adview=0x7f060019;
        public static final int helloWebView=0x7f06000c;
        public static final int icon=0x7f06002d;
        public static final int label=0x7f06002e;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
        public static final int main2=0x7f030002;
        public static final int mobclix=0x7f030003;
        public static final int preferences=0x7f030004;
        public static final int rate=0x7f030005;
        public static final int settings=0x7f030006;
        public static final int sharerow=0x7f030007;
    }
    public static final class string {
        public static final int FirstUseMessage=0x7f050003;
        public static final int PleaseRateMessage=0x7f050002;
        public static final int TestViewInspectionWindow=0x7f050001;
        public static final int app_name=0x7f050000;
    }
    public static final class styleable {
        public static final int[] AdfonicAdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 
            0x7f010008
        };
        public static final int AdfonicAdView_ad_text=8;
        public static final int AdfonicAdView_adfonic_adslot_id=0;
        public static final int AdfonicAdView_background_colour=5;
        public static final int AdfonicAdView_loading_text=4;
        public static final int AdfonicAdView_progress_text=3;
        public static final int AdfonicAdView_progress_title=2;
        public static final int AdfonicAdView_show_progress_dialog=1;
        public static final int AdfonicAdView_test_mode=7;
        public static final int AdfonicAdView_text_colour=6;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
