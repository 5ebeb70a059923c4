package com.cylevel.android;

/**
 * These are ids of integer resources, not their values. Read a value through Resources.getInteger,
 * which can differ by device configuration.
 */
public final class R$integer {
    public static final int abc_config_activityDefaultDur = 0x7f0a0003;
    public static final int abc_config_activityShortDur = 0x7f0a0004;
    public static final int abc_max_action_buttons = 0x7f0a0001;
    public static final int cancel_button_image_alpha = 0x7f0a0005;
    public static final int font_textStyle_medium = 0x7f0a0002;
    public static final int google_play_services_version = 0x7f0a0006;
    public static final int grid_columns = 0x7f0a0000;
    public static final int status_bar_notification_info_maxnum = 0x7f0a0007;

    public R$integer() {
    }
}
