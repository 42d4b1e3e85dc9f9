package unnamed;

/**
 * Stand-in for Play Billing's QueryPurchasesParams.
 */
public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The type is ignored in this stub, unlike Play Billing.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
