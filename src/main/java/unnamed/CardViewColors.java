/*
 * Groups four fixed int constants under color-named fields; being abstract, the class acts only as
 * a static holder of values.
 */
package unnamed;

public abstract class CardViewColors {
    public static final int cardview_dark_background = 2131034168;
    public static final int cardview_light_background = 2131034169;
    public static final int cardview_shadow_end_color = 2131034170;
    public static final int cardview_shadow_start_color = 2131034171;
}
