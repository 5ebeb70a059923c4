package com.cylevel.android;

/**
 * Menu ids; this activity_main is distinct from the layout of that name.
 */
public final class R$menu {
    public static final int activity_main = 0x7f0e0000;
    public static final int fragment_expiringsoon = 0x7f0e0001;
    public static final int fragment_favorites = 0x7f0e0002;
    public static final int fragment_wallet = 0x7f0e0003;
    public static final int viewer_menu = 0x7f0e0004;

    public R$menu() {
    }
}
