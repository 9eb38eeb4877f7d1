package android.support.transition;

public final class r {
    public static final class Id {
        public static final int action_container = 2131296274;
        public static final int action_divider = 2131296277;
        public static final int action_image = 2131296279;
        public static final int action_text = 2131296287;
        public static final int actions = 2131296288;
        public static final int async = 2131296304;
        public static final int blocking = 2131296316;
        public static final int chronometer = 2131296361;
        public static final int forever = 2131296462;
        public static final int ghost_view = 2131296469;
        public static final int icon = 2131296477;
        public static final int icon_group = 2131296478;
        public static final int info = 2131296513;
        public static final int italic = 2131296515;
        public static final int line1 = 2131296539;
        public static final int line3 = 2131296540;
        public static final int normal = 2131296610;
        public static final int notification_background = 2131296611;
        public static final int notification_main_column = 2131296612;
        public static final int notification_main_column_container = 2131296613;
        public static final int parent_matrix = 2131296624;
        public static final int right_icon = 2131296643;
        public static final int right_side = 2131296644;
        public static final int save_non_transition_alpha;
        public static final int save_scale_type = 2131296650;
        public static final int save_image_matrix = 2131296648;
        public static final int tag_transition_group = 2131296706;
        public static final int transition_current_scene;
        public static final int transition_layout_save;
        public static final int transition_position = 2131296731;
        public static final int transition_scene_layoutid_cache = 2131296732;
        public static final int transition_transform = 2131296733;
        public static final int text = 2131296707;
        public static final int text2 = 2131296708;
        public static final int time = 2131296719;
        public static final int title = 2131296720;

        static {
            save_non_transition_alpha = 2131296649;
            transition_current_scene = 2131296729;
            transition_layout_save = 2131296730;
        }
    }
}
