package unnamed;

/**
 * Stand-in for Google Mobile Ads' InitializationStatus, handed to the init-complete callback.
 */
public class AdsInitStatus {
}
