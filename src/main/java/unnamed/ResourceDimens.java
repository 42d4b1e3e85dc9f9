/*
 * Declares int constants named for compat and notification dimensions, all fixed when the class is
 * initialized.
 */
package unnamed;

public abstract class ResourceDimens {
    public static final int compat_button_inset_horizontal_material = 2131100494;
    public static final int compat_button_inset_vertical_material = 2131100495;
    public static final int compat_button_padding_horizontal_material = 2131100496;
    public static final int compat_button_padding_vertical_material = 2131100497;
    public static final int compat_control_corner_material = 2131100498;
    /**
     * Declared as blank finals and assigned in the static block, so unlike the constants with
     * inline values they are not compile-time constants: other classes read them at run time
     * instead of copying the number into their own code.
     */
    public static final int compat_notification_large_icon_max_height;
    public static final int compat_notification_large_icon_max_width;
    public static final int notification_action_icon_size = 2131100786;
    public static final int notification_action_text_size = 2131100787;
    public static final int notification_big_circle_margin = 2131100788;
    public static final int notification_content_margin_start = 2131100789;
    public static final int notification_large_icon_height = 2131100790;
    public static final int notification_large_icon_width = 2131100791;
    public static final int notification_main_column_padding_top = 2131100792;
    public static final int notification_media_narrow_margin = 2131100793;
    public static final int notification_right_icon_size = 2131100794;
    public static final int notification_right_side_padding_top = 2131100795;
    public static final int notification_small_icon_background_padding = 2131100796;
    public static final int notification_small_icon_size_as_large = 2131100797;
    public static final int notification_subtext_size = 2131100798;
    public static final int notification_top_pad = 2131100799;
    public static final int notification_top_pad_large_text = 2131100800;

    static {
        compat_notification_large_icon_max_height = 2131100499;
        compat_notification_large_icon_max_width = 2131100500;
    }
}
