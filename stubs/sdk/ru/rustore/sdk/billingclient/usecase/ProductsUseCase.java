// Stand-in for RuStore billing's product lookup: one product for each id asked for.
package ru.rustore.sdk.billingclient.usecase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.core.tasks.Task;

public final class ProductsUseCase {

    /** The ids of every lookup, as asked for; open to the user's side (tests). */
    public static final List<List<String>> asked = new CopyOnWriteArrayList<>();

    public Task<List<Product>> getProducts(List<String> productIds) {
        asked.add(new ArrayList<>(productIds));
        List<Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(new Product(productId));
        }
        Task<List<Product>> task = new Task<>();
        task.setResult(products);
        return task;
    }
}
