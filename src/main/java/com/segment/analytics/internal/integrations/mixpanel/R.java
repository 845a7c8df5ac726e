package com.segment.analytics.internal.integrations.mixpanel;

public final class R {
    public static final class anim {
        public static final int com_mixpanel_android_fade_in = 0x7f040000;
        public static final int com_mixpanel_android_fade_out = 0x7f040001;
        public static final int com_mixpanel_android_slide_down = 0x7f040002;
    }
    public static final class color {
        public static final int com_mixpanel_android_selected = 0x7f090000;
    }
    public static final class drawable {
        public static final int com_mixpanel_android_arrowleft = 0x7f020000;
        public static final int com_mixpanel_android_arrowleft_faded = 0x7f020001;
        public static final int com_mixpanel_android_arrowleft_insets = 0x7f020002;
        public static final int com_mixpanel_android_arrowleft_states = 0x7f020003;
        public static final int com_mixpanel_android_arrowright = 0x7f020004;
        public static final int com_mixpanel_android_arrowright_faded = 0x7f020005;
        public static final int com_mixpanel_android_arrowright_insets = 0x7f020006;
        public static final int com_mixpanel_android_arrowright_states = 0x7f020007;
        public static final int com_mixpanel_android_checkmark = 0x7f020008;
        public static final int com_mixpanel_android_checkmark_states = 0x7f020009;
        public static final int com_mixpanel_android_choice_first_states = 0x7f02000a;
        public static final int com_mixpanel_android_choice_last_states = 0x7f02000b;
        public static final int com_mixpanel_android_choice_middle_states = 0x7f02000c;
        public static final int com_mixpanel_android_close = 0x7f02000d;
        public static final int com_mixpanel_android_cta_button = 0x7f02000e;
        public static final int com_mixpanel_android_cta_button_highlight = 0x7f02000f;
        public static final int com_mixpanel_android_ic_bell = 0x7f020010;
        public static final int com_mixpanel_android_ic_clipboard_checkmark = 0x7f020011;
        public static final int com_mixpanel_android_ic_coin = 0x7f020012;
        public static final int com_mixpanel_android_ic_flag = 0x7f020013;
        public static final int com_mixpanel_android_ic_gear = 0x7f020014;
        public static final int com_mixpanel_android_ic_inbox = 0x7f020015;
        public static final int com_mixpanel_android_ic_megaphone = 0x7f020016;
        public static final int com_mixpanel_android_ic_phone = 0x7f020017;
        public static final int com_mixpanel_android_ic_rocket = 0x7f020018;
        public static final int com_mixpanel_android_ic_sale_tag = 0x7f020019;
        public static final int com_mixpanel_android_ic_sync = 0x7f02001a;
        public static final int com_mixpanel_android_ic_trophy = 0x7f02001b;
        public static final int com_mixpanel_android_ic_vip = 0x7f02001c;
        public static final int com_mixpanel_android_ic_warning = 0x7f02001d;
        public static final int com_mixpanel_android_logo = 0x7f02001e;
        public static final int com_mixpanel_android_nocolor_list = 0x7f02001f;
        public static final int com_mixpanel_android_rounded_bottom = 0x7f020020;
        public static final int com_mixpanel_android_rounded_bottom_selected = 0x7f020021;
        public static final int com_mixpanel_android_rounded_top = 0x7f020022;
        public static final int com_mixpanel_android_rounded_top_selected = 0x7f020023;
        public static final int com_mixpanel_android_square = 0x7f020024;
        public static final int com_mixpanel_android_square_dropshadow = 0x7f020025;
        public static final int com_mixpanel_android_square_nodropshadow = 0x7f020026;
        public static final int com_mixpanel_android_square_selected = 0x7f020027;
        public static final int com_mixpanel_android_text_answer_border = 0x7f020028;
    }
    public static final class id {
        public static final int com_mixpanel_android_activity_survey_id = 0x7f0b0010;
        public static final int com_mixpanel_android_button_exit = 0x7f0b0015;
        public static final int com_mixpanel_android_button_exit_wrapper = 0x7f0b000a;
        public static final int com_mixpanel_android_button_next = 0x7f0b0013;
        public static final int com_mixpanel_android_button_previous = 0x7f0b0011;
        public static final int com_mixpanel_android_multiple_choice_answer_text = 0x7f0b0016;
        public static final int com_mixpanel_android_notification_bottom_wrapper = 0x7f0b000b;
        public static final int com_mixpanel_android_notification_button = 0x7f0b000e;
        public static final int com_mixpanel_android_notification_gradient = 0x7f0b0009;
        public static final int com_mixpanel_android_notification_image = 0x7f0b000f;
        public static final int com_mixpanel_android_notification_subtext = 0x7f0b000d;
        public static final int com_mixpanel_android_notification_title = 0x7f0b000c;
        public static final int com_mixpanel_android_progress_text = 0x7f0b0012;
        public static final int com_mixpanel_android_question_card_holder = 0x7f0b0014;
    }
    public static final class layout {
        public static final int com_mixpanel_android_activity_notification_full = 0x7f030000;
        public static final int com_mixpanel_android_activity_notification_mini = 0x7f030001;
        public static final int com_mixpanel_android_activity_survey = 0x7f030002;
        public static final int com_mixpanel_android_first_choice_answer = 0x7f030003;
        public static final int com_mixpanel_android_last_choice_answer = 0x7f030004;
        public static final int com_mixpanel_android_middle_choice_answer = 0x7f030005;
        public static final int com_mixpanel_android_question_card = 0x7f030006;
    }
    public static final class string {
        public static final int com_mixpanel_android_close = 0x7f070014;
        public static final int com_mixpanel_android_done = 0x7f070015;
        public static final int com_mixpanel_android_exit = 0x7f070016;
        public static final int com_mixpanel_android_logo = 0x7f070017;
        public static final int com_mixpanel_android_next = 0x7f070018;
        public static final int com_mixpanel_android_no_thanks = 0x7f070019;
        public static final int com_mixpanel_android_notification_image = 0x7f07001a;
        public static final int com_mixpanel_android_previous = 0x7f07001b;
        public static final int com_mixpanel_android_sure = 0x7f07001c;
        public static final int com_mixpanel_android_survey_prompt_dialog_message = 0x7f07001d;
        public static final int com_mixpanel_android_survey_prompt_dialog_title = 0x7f07001e;
    }
    public static final class style {
        public static final int com_mixpanel_android_SurveyActivityAnimation = 0x7f080003;
        public static final int com_mixpanel_android_SurveyActivityTheme = 0x7f080001;
    }
}
