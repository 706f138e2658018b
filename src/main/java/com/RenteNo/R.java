package com.RenteNo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int bill_count_descriptions=0x7f040004;
        public static final int bill_count_values=0x7f040005;
        public static final int cash_image_descriptions=0x7f040000;
        public static final int cash_image_values=0x7f040001;
        public static final int speed_descriptions=0x7f040002;
        public static final int speed_values=0x7f040003;
    }
    public static final class attr {
        public static final int blueDefaultValue=0x7f010004;
        public static final int bluePrefix=0x7f010001;
        public static final int defaultValue=0x7f010007;
        public static final int greenDefaultValue=0x7f010005;
        public static final int greenPrefix=0x7f010002;
        public static final int prefix=0x7f010006;
        public static final int redDefaultValue=0x7f010003;
        public static final int redPrefix=0x7f010000;
    }
    public static final class drawable {
        public static final int backgroundpngscaled=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int santaframe1=0x7f020002;
        public static final int santaframe2=0x7f020003;
        public static final int santaframe3=0x7f020004;
        public static final int santaframe4=0x7f020005;
        public static final int snowflake1=0x7f020006;
        public static final int snowflake10=0x7f020007;
        public static final int snowflake2=0x7f020008;
        public static final int snowflake3=0x7f020009;
        public static final int snowflake4=0x7f02000a;
        public static final int snowflake5=0x7f02000b;
        public static final int snowflake6=0x7f02000c;
        public static final int snowflake7=0x7f02000d;
        public static final int snowflake8=0x7f02000e;
        public static final int snowflake9=0x7f02000f;
        public static final int snowmanscaled=0x7f020010;
        public static final int tree1frame1pngscaled=0x7f020011;
        public static final int tree1frame2pngscaled=0x7f020012;
        public static final int tree2frame1pngscaled=0x7f020013;
        public static final int tree2frame2pngscaled=0x7f020014;
        public static final int tree2frame3pngscaled=0x7f020015;
        public static final int v1f1=0x7f020016;
        public static final int v1f2=0x7f020017;
        public static final int v1f3=0x7f020018;
        public static final int v1f4=0x7f020019;
        public static final int v1f5=0x7f02001a;
        public static final int v2f1=0x7f02001b;
        public static final int v2f2=0x7f02001c;
        public static final int v2f3=0x7f02001d;
        public static final int v2f4=0x7f02001e;
        public static final int v2f5=0x7f02001f;
        public static final int v3f1=0x7f020020;
        public static final int v3f2=0x7f020021;
        public static final int v3f3=0x7f020022;
        public static final int v3f4=0x7f020023;
        public static final int v3f5=0x7f020024;
        public static final int v4f1=0x7f020025;
        public static final int v4f2=0x7f020026;
        public static final int v4f3=0x7f020027;
        public static final int v4f4=0x7f020028;
        public static final int v4f5=0x7f020029;
        public static final int v5f1=0x7f02002a;
        public static final int v5f2=0x7f02002b;
        public static final int v5f3=0x7f02002c;
        public static final int v5f4=0x7f02002d;
        public static final int v5f5=0x7f02002e;
        public static final int v6f1=0x7f02002f;
        public static final int v6f2=0x7f020030;
        public static final int v6f3=0x7f020031;
        public static final int v6f4=0x7f020032;
        public static final int v6f5=0x7f020033;
        public static final int villagepngscaled=0x7f020034;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int bill_count_summary=0x7f050006;
        public static final int bill_count_title=0x7f050005;
        public static final int christmas_description=0x7f050001;
        public static final int christmas_settings=0x7f050002;
        public static final int speed_summary=0x7f050004;
        public static final int speed_title=0x7f050003;
    }
    public static final class styleable {
        public static final int[] ColorPickerPreference={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int ColorPickerPreference_blueDefaultValue=4;
        public static final int ColorPickerPreference_bluePrefix=1;
        public static final int ColorPickerPreference_greenDefaultValue=5;
        public static final int ColorPickerPreference_greenPrefix=2;
        public static final int ColorPickerPreference_redDefaultValue=3;
        public static final int ColorPickerPreference_redPrefix=0;
        public static final int[] SliderPreference={
            0x7f010006, 0x7f010007
        };
        public static final int SliderPreference_defaultValue=1;
        public static final int SliderPreference_prefix=0;
    }
    public static final class xml {
        public static final int christmas_settings=0x7f030000;
        public static final int wallpaper=0x7f030001;
    }
}
