package unnamed;

import java.util.List;

/**
 * Stand-in for Play Billing's QueryProductDetailsResult.
 */
public class ProductDetailsResult {
    /**
     * No unfetched-product list here, unlike Play Billing.
     */
    private final List<ProductDetails> productDetailsList;

    public ProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
