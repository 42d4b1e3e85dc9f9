package unnamed;

/**
 * Ads are initialised: screens load their ads now.
 */
public class AdsReadyEvent {
}
