package unnamed;

/**
 * Stand-in for Google Mobile Ads' AdRequest.
 */
public class AdRequestData {
    public static class Builder {
        public AdRequestData build() {
            return new AdRequestData();
        }
    }
}
