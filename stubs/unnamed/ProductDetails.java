package unnamed;

/**
 * Stand-in for Play Billing's ProductDetails of a one-time product.
 */
public class ProductDetails {
    private final String productId;

    public ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
