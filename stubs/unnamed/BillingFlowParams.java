package unnamed;

import java.util.List;

/**
 * Stand-in for Play Billing's BillingFlowParams and its ProductDetailsParams: the product to buy.
 */
public class BillingFlowParams {
    private final List<ProductDetailsParams> paramsList;

    private BillingFlowParams(List<ProductDetailsParams> paramsList) {
        this.paramsList = paramsList;
    }

    /**
     * Play Billing has no such getter; this one reads only the first entry and throws if the list
     * is empty or unset.
     */
    public String getProductId() {
        return paramsList.get(0).productDetails.getProductId();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> paramsList;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> paramsList) {
            this.paramsList = paramsList;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(paramsList);
        }
    }

    public static class ProductDetailsParams {
        private final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
