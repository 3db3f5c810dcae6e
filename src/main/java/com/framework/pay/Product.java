package com.framework.pay;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

/**
 * A product of the shop: its shop item id, its store id (payId) and its price in USD. The consumable
 * string says its kind: "subs" a subscription, "true" a consumable, anything else a one-time product.
 */
public class Product {
    private final String name;
    private final String shopItemId;
    private final String payId;
    private final String consumable;
    private final double price;
    private String scene = "";

    public Product(String name, String shopItemId, String payId, String consumable, double price) {
        this.name = name;
        this.shopItemId = shopItemId;
        this.payId = payId;
        this.consumable = consumable;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return payId;
    }

    public String getShopItemId() {
        return shopItemId;
    }

    public boolean isConsumable() {
        return "true".equals(consumable);
    }

    public boolean isSubProduct() {
        return "subs".equals(consumable);
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public double getPriceUsd() {
        return price;
    }

    /** The purchase facts for the analytics events, with the store's price where there are details. */
    public Bundle getBaseBundle(SkuDetails details) {
        Bundle bundle = new Bundle();
        bundle.putString("sdk_shop_item_id", shopItemId);
        bundle.putString("sdk_product_id", payId);
        bundle.putString("sdk_product_name", name);
        bundle.putString("sdk_pay_type", isSubProduct() ? "subs" : "inapp");
        bundle.putString("sdk_scene", scene);
        bundle.putDouble("sdk_price_usd", price);
        if (details != null) {
            bundle.putString("sdk_price", details.getPrice());
            bundle.putString("sdk_currency", details.getPriceCurrencyCode());
        }
        return bundle;
    }
}
