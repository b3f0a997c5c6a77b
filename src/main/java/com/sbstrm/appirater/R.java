package com.sbstrm.appirater;

public final class R {
    public static final class bool {
        public static final int appirator_test_mode=2131689477;
    }
    public static final class color {
        public static final int appirator_button_end_color=2131820576;
        public static final int appirator_button_start_color=2131820577;
        public static final int appirator_button_text_color=2131820578;
        public static final int love_button_no_pressed_color=2131820746;
        public static final int love_button_no_start_color=2131820747;
        public static final int love_button_text_color=2131820748;
    }
    public static final class drawable {
        public static final int app_icon=2130837602;
        public static final int button_appirator=2130837645;
        public static final int love_app_button=2130838128;
    }
    public static final class id {
        public static final int cancel=2131886906;
        public static final int message=2131886354;
        public static final int rate=2131886904;
        public static final int rateLater=2131886905;
    }
    public static final class integer {
        public static final int appirator_days_before_reminding=2131755015;
        public static final int appirator_days_until_prompt=2131755016;
        public static final int appirator_events_until_prompt=2131755017;
        public static final int appirator_launches_until_prompt=2131755018;
    }
    public static final class layout {
        public static final int appirater=2130968682;
    }
    public static final class string {
        public static final int appirator_app_title=2131428209;
        public static final int appirator_market_url=2131428210;
        public static final int love_dialog_content=2131428260;
        public static final int love_dialog_no=2131428261;
        public static final int love_dialog_yes=2131428262;
        public static final int rate=2131427472;
        public static final int rate_cancel=2131427473;
        public static final int rate_later=2131427474;
        public static final int rate_message=2131427475;
        public static final int rate_title=2131427476;
    }
    public static final class style {
        public static final int appiratorButton=2131558934;
        public static final int loveButton=2131558965;
    }
}
