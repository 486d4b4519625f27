package com.branelor.modules.scalarm;

/**
 * The module's resources under the names its code uses.
 */
public final class ScalarmResources {

    public static final class LayoutRes {
        public static final int scalarm_activity_manage_alarm = R.layout.scalarm_activity_manage_alarm;
        public static final int scalarm_activity_pop_up = R.layout.scalarm_activity_pop_up;
        public static final int scalarm_fragment_repeat_settings = R.layout.scalarm_fragment_repeat_settings;
        public static final int scalarm_fragment_start_page = R.layout.scalarm_fragment_start_page;
        public static final int scalarm_item_alarm = R.layout.scalarm_item_alarm;
    }

    public static final class IdRes {
        public static final int emptyView = R.id.emptyView;
        public static final int scalarm_action_add = R.id.scalarm_action_add;
        public static final int scalarm_back_button = R.id.scalarm_back_button;
        public static final int scalarm_btn_dialog_cancel = R.id.scalarm_btn_dialog_cancel;
        public static final int scalarm_btn_dialog_ok = R.id.scalarm_btn_dialog_ok;
        public static final int scalarm_btn_dismiss_pop_up_page = R.id.scalarm_btn_dismiss_pop_up_page;
        public static final int scalarm_btn_go_to_up_pop_up_page = R.id.scalarm_btn_go_to_up_pop_up_page;
        public static final int scalarm_btn_ok_pop_up_page = R.id.scalarm_btn_ok_pop_up_page;
        public static final int scalarm_chb_friday = R.id.scalarm_chb_friday;
        public static final int scalarm_chb_monday = R.id.scalarm_chb_monday;
        public static final int scalarm_chb_saturday = R.id.scalarm_chb_saturday;
        public static final int scalarm_chb_sunday = R.id.scalarm_chb_sunday;
        public static final int scalarm_chb_thursday = R.id.scalarm_chb_thursday;
        public static final int scalarm_chb_tuesday = R.id.scalarm_chb_tuesday;
        public static final int scalarm_chb_wednesday = R.id.scalarm_chb_wednesday;
        public static final int scalarm_et_label = R.id.scalarm_et_label;
        public static final int scalarm_fragment_repeat_settings_radio_group = R.id.scalarm_fragment_repeat_settings_radio_group;
        public static final int scalarm_ll_mask = R.id.scalarm_ll_mask;
        public static final int scalarm_ll_mask_delete_after = R.id.scalarm_ll_mask_delete_after;
        public static final int scalarm_ll_repeat_button = R.id.scalarm_ll_repeat_button;
        public static final int scalarm_ll_ringtone_button = R.id.scalarm_ll_ringtone_button;
        public static final int scalarm_ll_start_page_logo = R.id.scalarm_ll_start_page_logo;
        public static final int scalarm_manage_alarm_delete_button = R.id.scalarm_manage_alarm_delete_button;
        public static final int scalarm_multiple_actions = R.id.scalarm_multiple_actions;
        public static final int scalarm_ok_button = R.id.scalarm_ok_button;
        public static final int scalarm_rb_repeat_daily = R.id.scalarm_rb_repeat_daily;
        public static final int scalarm_rb_repeat_monday_to_friday = R.id.scalarm_rb_repeat_monday_to_friday;
        public static final int scalarm_rb_repeat_once_custom = R.id.scalarm_rb_repeat_once_custom;
        public static final int scalarm_rl_default_view = R.id.scalarm_rl_default_view;
        public static final int scalarm_rl_dismiss = R.id.scalarm_rl_dismiss;
        public static final int scalarm_rl_ok = R.id.scalarm_rl_ok;
        public static final int scalarm_rv_alarm_list = R.id.scalarm_rv_alarm_list;
        public static final int scalarm_sw_delete_after = R.id.scalarm_sw_delete_after;
        public static final int scalarm_sw_item_enabled = R.id.scalarm_sw_item_enabled;
        public static final int scalarm_sw_vibrate_alarm_sounds = R.id.scalarm_sw_vibrate_alarm_sounds;
        public static final int scalarm_time_picker = R.id.scalarm_time_picker;
        public static final int scalarm_tv_am_pm_pop_up_page = R.id.scalarm_tv_am_pm_pop_up_page;
        public static final int scalarm_tv_item_am_pm = R.id.scalarm_tv_item_am_pm;
        public static final int scalarm_tv_item_label = R.id.scalarm_tv_item_label;
        public static final int scalarm_tv_item_next_time = R.id.scalarm_tv_item_next_time;
        public static final int scalarm_tv_item_time = R.id.scalarm_tv_item_time;
        public static final int scalarm_tv_label_pop_up_page = R.id.scalarm_tv_label_pop_up_page;
        public static final int scalarm_tv_repeat_daily = R.id.scalarm_tv_repeat_daily;
        public static final int scalarm_tv_repeat_mon_to_fri = R.id.scalarm_tv_repeat_mon_to_fri;
        public static final int scalarm_tv_repeat_once_custom = R.id.scalarm_tv_repeat_once_custom;
        public static final int scalarm_tv_setting_repeat = R.id.scalarm_tv_setting_repeat;
        public static final int scalarm_tv_setting_ringtone = R.id.scalarm_tv_setting_ringtone;
        public static final int scalarm_tv_show_time_pop_up_page = R.id.scalarm_tv_show_time_pop_up_page;
        public static final int scalarm_tv_time_remain = R.id.scalarm_tv_time_remain;
    }

    public static final class StringRes {
        public static final int scalarm_alarm_off = R.string.scalarm_alarm_off;
        public static final int scalarm_alarm_on = R.string.scalarm_alarm_on;
        public static final int scalarm_deletion_alert_dialog_message = R.string.scalarm_deletion_alert_dialog_message;
        public static final int scalarm_deletion_alert_dialog_title = R.string.scalarm_deletion_alert_dialog_title;
        public static final int scalarm_repeat_daily = R.string.scalarm_repeat_daily;
        public static final int scalarm_repeat_monday_to_friday = R.string.scalarm_repeat_monday_to_friday;
        public static final int scalarm_repeat_today = R.string.scalarm_repeat_today;
        public static final int scalarm_repeat_tomorrow = R.string.scalarm_repeat_tomorrow;
        public static final int scalarm_select_ringtone = R.string.scalarm_select_ringtone;
        public static final int scalarm_selected = R.string.scalarm_selected;
        public static final int scalarm_toast_alarm_is_not_saved = R.string.scalarm_toast_alarm_is_not_saved;
        public static final int scalarm_toast_functionality_only_for_repeat_once = R.string.scalarm_toast_functionality_only_for_repeat_once;
    }

    public static final class MenuRes {
        public static final int scalarm_multi_deleting_menu = R.menu.scalarm_multi_deleting_menu;
    }

    public static final class ColorRes {
        public static final int scalarm_black = R.color.scalarm_black;
        public static final int scalarm_blue = R.color.scalarm_blue;
        public static final int scalarm_fragment_repeat_color_1 = R.color.scalarm_fragment_repeat_color_1;
        public static final int scalarm_white = R.color.scalarm_white;
    }
}
