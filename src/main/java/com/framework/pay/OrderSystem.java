package com.framework.pay;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.plugins.lib.base.FileHelper;
import com.plugins.lib.base.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local order book: every purchase the store reported, with how far it was consumed or
 * acknowledged. It is kept in 1.dat in the files folder.
 */
public class OrderSystem {
    private static Context mContext;
    private static final List<Order> mOrders = new ArrayList<Order>();

    static void init(Context context) {
        mContext = context;
        mOrders.clear();
    }

    /** Brings the saved book back. */
    static void postOrder(Context context) {
        mOrders.clear();
        try {
            JSONArray saved = new JSONArray(FileHelper.readFile(bookPath(context)));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject entry = saved.getJSONObject(i);
                mOrders.add(new Order(entry.getJSONObject("purchaseData"), entry.getInt("status")));
            }
        } catch (JSONException ignored) {
        }
    }

    /** A new paid order, or null for unreadable JSON or a purchase the book already holds. */
    public static Order addNewOrder(String purchaseJson) {
        try {
            JSONObject data = new JSONObject(purchaseJson);
            if (findOrder("purchaseToken", data.getString("purchaseToken")) != null) {
                return null;
            }
            return new Order(data, Order.PAID);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Adds the new orders to the book and saves it. */
    public static void postOrders(Context context, List<Order> orders) {
        for (Order order : orders) {
            if (!mOrders.contains(order)) {
                mOrders.add(order);
            }
        }
        save(context);
    }

    static Order getOrder(long purchaseTime) {
        for (Order order : mOrders) {
            if (order.purchaseData.optLong("purchaseTime") == purchaseTime) {
                return order;
            }
        }
        return null;
    }

    /**
     * The purchase JSON with a developerPayload: the product and its price, from the store's details
     * where there are some, else in USD from the product.
     */
    public static String addDevelopPayloadMessage(Product product, String purchaseJson, SkuDetails details) {
        try {
            JSONObject data = new JSONObject(purchaseJson);
            double price = details != null ? details.getPriceAmountMicros() / 1000000.0 : product.getPriceUsd();
            JSONObject payload = new JSONObject();
            payload.put("shopItemId", product.getShopItemId());
            payload.put("name", product.getName());
            payload.put("itemPrice", price);
            payload.put("price", price);
            payload.put("currency", details != null ? details.getPriceCurrencyCode() : "USD");
            payload.put("payType", product.isSubProduct() ? "subs" : "inapp");
            data.put("developerPayload", payload.toString());
            return data.toString();
        } catch (JSONException e) {
            return purchaseJson;
        }
    }

    /** Whether the purchase's product, found as GooglePay.consumePurchase finds it, is consumable. */
    static boolean shouldConsume(String purchaseJson) {
        try {
            JSONObject data = new JSONObject(purchaseJson);
            Product product;
            if (data.has("developerPayload")) {
                String shopItemId = new JSONObject(data.getString("developerPayload")).getString("shopItemId");
                product = ProductSystem.getProductFromShopId(shopItemId);
            } else {
                product = ProductSystem.getProductFromProductId(data.getString("productId"));
            }
            return product != null && product.isConsumable();
        } catch (JSONException e) {
            return false;
        }
    }

    /** Records that the order bought at this time was sent to be acknowledged, or else consumed. */
    static void consumedOrder(Context context, String time, boolean acknowledged) {
        if (time == null) {
            return;
        }
        Order order = getOrder(Long.parseLong(time));
        if (order != null && order.status == Order.PAID) {
            order.status = acknowledged ? Order.ACKNOWLEDGE_REQUESTED : Order.CONSUME_REQUESTED;
            save(context);
        }
    }

    /** Records that the store took the consume or acknowledge request. */
    static void restAcknowledged(String purchaseToken) {
        Order order = findOrder("purchaseToken", purchaseToken);
        if (order != null) {
            order.status = Order.FINISHED;
            save(mContext);
        }
    }

    static int getPayCount(Context context) {
        return new SharedPreferencesUtils(context, "user").get("sdk_purchase_count", 0);
    }

    static boolean inspect(String orderId) {
        return orderId != null && findOrder("orderId", orderId) != null;
    }

    /** Hands each paid order that is not yet consumed to the pay listener again. */
    static void requestOwnOrder(Activity activity, String[] params) {
        OnPayListener listener = GooglePay.getPayListener();
        if (listener == null) {
            return;
        }
        for (Order order : new ArrayList<Order>(mOrders)) {
            if (order.status == Order.PAID) {
                listener.onPaySuccess(order.purchaseData.toString());
            }
        }
    }

    private static Order findOrder(String key, String value) {
        for (Order order : mOrders) {
            if (value.equals(order.purchaseData.optString(key))) {
                return order;
            }
        }
        return null;
    }

    private static void save(Context context) {
        if (context == null) {
            return;
        }
        JSONArray book = new JSONArray();
        for (Order order : mOrders) {
            try {
                book.put(new JSONObject().put("purchaseData", order.purchaseData).put("status", order.status));
            } catch (JSONException ignored) {
            }
        }
        FileHelper.writeFile(bookPath(context), book.toString());
    }

    private static String bookPath(Context context) {
        return context.getFilesDir().getPath() + "/1.dat";
    }
}
