package com.soltalix.android.appfeatures;

public final class R {
    public static final class attr {
        public static final int cardBackgroundColor = 0x7f01009e;
        public static final int cardCornerRadius = 0x7f01009f;
        public static final int cardElevation = 0x7f0100a0;
        public static final int cardMaxElevation = 0x7f0100a1;
        public static final int cardPreventCornerOverlap = 0x7f0100a3;
        public static final int cardUseCompatPadding = 0x7f0100a2;
        public static final int contentPadding = 0x7f0100a4;
        public static final int contentPaddingBottom = 0x7f0100a8;
        public static final int contentPaddingLeft = 0x7f0100a5;
        public static final int contentPaddingRight = 0x7f0100a6;
        public static final int contentPaddingTop = 0x7f0100a7;
        public static final int layoutManager = 0x7f0100d0;
        public static final int reverseLayout = 0x7f0100d2;
        public static final int spanCount = 0x7f0100d1;
        public static final int stackFromEnd = 0x7f0100d3;
    }
    public static final class color {
        public static final int cardview_dark_background = 0x7f0a0017;
        public static final int cardview_light_background = 0x7f0a0018;
        public static final int cardview_shadow_end_color = 0x7f0a0019;
        public static final int cardview_shadow_start_color = 0x7f0a001a;
    }
    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f07004e;
        public static final int cardview_default_elevation = 0x7f07004f;
        public static final int cardview_default_radius = 0x7f070050;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f07005a;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f07005b;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f07005c;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f0b0005;
        public static final int tag_app_menu_item = 0x7f0b0013;
        public static final int text_view = 0x7f0b0097;
    }
    public static final class layout {
        public static final int menu_group_layout = 0x7f030038;
        public static final int menu_item_layout = 0x7f030039;
        public static final int menu_separator_layout = 0x7f03003a;
    }
    public static final class string {
        public static final int app_name = 0x7f060024;
    }
    public static final class style {
        public static final int Base_CardView = 0x7f0800ce;
        public static final int CardView = 0x7f08009f;
        public static final int CardView_Dark = 0x7f0800f8;
        public static final int CardView_Light = 0x7f0800f9;
        public static final int MenuGroupStyle = 0x7f0800fa;
        public static final int MenuItemStyle = 0x7f0800fb;
    }
    public static final class styleable {
        public static final int[] CardView = { 0x0101013f, 0x01010140, 0x7f01009e, 0x7f01009f, 0x7f0100a0, 0x7f0100a1, 0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5, 0x7f0100a6, 0x7f0100a7, 0x7f0100a8 };
        public static final int CardView_android_minHeight = 0x00000001;
        public static final int CardView_android_minWidth = 0x00000000;
        public static final int CardView_cardBackgroundColor = 0x00000002;
        public static final int CardView_cardCornerRadius = 0x00000003;
        public static final int CardView_cardElevation = 0x00000004;
        public static final int CardView_cardMaxElevation = 0x00000005;
        public static final int CardView_cardPreventCornerOverlap = 0x00000007;
        public static final int CardView_cardUseCompatPadding = 0x00000006;
        public static final int CardView_contentPadding = 0x00000008;
        public static final int CardView_contentPaddingBottom = 0x0000000c;
        public static final int CardView_contentPaddingLeft = 0x00000009;
        public static final int CardView_contentPaddingRight = 0x0000000a;
        public static final int CardView_contentPaddingTop = 0x0000000b;
        public static final int[] RecyclerView = { 0x010100c4, 0x010100f1, 0x7f0100d0, 0x7f0100d1, 0x7f0100d2, 0x7f0100d3 };
        public static final int RecyclerView_android_descendantFocusability = 0x00000001;
        public static final int RecyclerView_android_orientation = 0x00000000;
        public static final int RecyclerView_layoutManager = 0x00000002;
        public static final int RecyclerView_reverseLayout = 0x00000004;
        public static final int RecyclerView_spanCount = 0x00000003;
        public static final int RecyclerView_stackFromEnd = 0x00000005;
    }
}
