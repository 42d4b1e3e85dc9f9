package unnamed;

/**
 * Stand-in for Play Billing's AcknowledgePurchaseParams.
 */
public class AcknowledgeParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The token is ignored in this stub, unlike Play Billing, which keeps it.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgeParams build() {
            return new AcknowledgeParams();
        }
    }
}
