// Stand-in for RuStore billing's product.
package ru.rustore.sdk.billingclient.model.product;

/**
 * Holds only the product id.
 */
public final class Product {
    private final String productId;

    public Product(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return "Product(productId=" + productId + ")";
    }
}
