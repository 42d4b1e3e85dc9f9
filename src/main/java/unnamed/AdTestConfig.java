package unnamed;

/**
 * Ad build switch: true makes native ad requests use the test ad unit (R.string.native_test_id)
 * instead of the given ones.
 */
public class AdTestConfig {
    public static boolean useTestIds = false;
}
