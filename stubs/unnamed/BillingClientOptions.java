package unnamed;

/**
 * Stand-in for Play Billing's client options (pending purchases, automatic reconnection). The
 * stand-in client needs none of them.
 */
public class BillingClientOptions {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enableAutoConnect() {
            return this;
        }

        public BillingClientOptions build() {
            return new BillingClientOptions();
        }
    }
}
