/*
 * Checks the product and order rules of the pay package against one fixed purchase JSON. Before
 * each test the catalogue is reloaded from GooglePayTest.products(). The tests cover product
 * kinds, how the order book accepts and advances an order, how the developer payload is embedded
 * in a purchase, and how shouldConsume picks a product.
 */
package com.framework.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the pay jobs rest on: product kinds, the order book and the developer payload. */
@RunWith(RobolectricTestRunner.class)
public class OrderSystemTest {
    /**
     * The order book can find this purchase by its orderId GPA.7 or by its purchaseTime 7.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.7\",\"productId\":\"no_ads\",\"purchaseTime\":7,\"purchaseToken\":\"t7\"}";

    @Before
    public void setUp() {
        // Products load before OrderSystem.init, so each test starts from the same catalogue.
        ProductSystem.init(RuntimeEnvironment.getApplication());
        ProductSystem.updateProducts(GooglePayTest.products());
        OrderSystem.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theConsumableStringGivesTheProductKind() {
        // shop_vip is a subscription and not consumable, shop_coins is consumable, and shop_noads
        // is neither.
        assertTrue(ProductSystem.getProductFromShopId("shop_vip").isSubProduct());
        assertFalse(ProductSystem.getProductFromShopId("shop_vip").isConsumable());
        assertTrue(ProductSystem.getProductFromShopId("shop_coins").isConsumable());
        assertFalse(ProductSystem.getProductFromShopId("shop_noads").isConsumable());
        assertFalse(ProductSystem.getProductFromShopId("shop_noads").isSubProduct());
    }

    @Test
    public void theBookRefusesUnreadableJsonAndAPurchaseItHolds() {
        // Text that is not JSON gives null. The valid purchase gives a new order in the PAID
        // state.
        assertNull(OrderSystem.addNewOrder("not json"));
        Order order = OrderSystem.addNewOrder(PURCHASE);
        assertNotNull(order);
        assertEquals(Order.PAID, order.status);
        OrderSystem.postOrders(RuntimeEnvironment.getApplication(), Arrays.asList(order));

        // Once the order is posted, adding the same purchase again returns null, so the book holds
        // it only once.
        assertNull(OrderSystem.addNewOrder(PURCHASE));
        assertTrue(OrderSystem.inspect("GPA.7"));
        assertEquals(order, OrderSystem.getOrder(7));
        // Reporting a successful consume of order "7" keeps the order in the book and moves it on
        // to ACKNOWLEDGE_REQUESTED.
        OrderSystem.consumedOrder(RuntimeEnvironment.getApplication(), "7", true);
        assertEquals(Order.ACKNOWLEDGE_REQUESTED, OrderSystem.getOrder(7).status);
    }

    @Test
    public void withoutStoreDetailsThePayloadCarriesTheUsdPrice() throws Exception {
        // With null store details the payload takes the catalogue price: itemPrice 2.99, price 2,
        // currency USD. The payload is a JSON string inside the purchase JSON, so it is parsed
        // twice.
        String data = OrderSystem.addDevelopPayloadMessage(ProductSystem.getProductFromShopId("shop_noads"), PURCHASE, null);

        JSONObject payload = new JSONObject(new JSONObject(data).getString("developerPayload"));
        assertEquals("shop_noads", payload.getString("shopItemId"));
        assertEquals(2.99, payload.getDouble("itemPrice"), 1e-9);
        assertEquals(2, payload.getLong("price"));
        assertEquals("USD", payload.getString("currency"));
        assertEquals("inapp", payload.getString("payType"));
        // Input that is not JSON comes back unchanged.
        assertEquals("broken", OrderSystem.addDevelopPayloadMessage(ProductSystem.getProductFromShopId("shop_noads"), "broken", null));
    }

    @Test
    public void shouldConsumeFindsTheProductByPayloadElseByStoreId() {
        String coinsById = "{\"productId\":\"coins_100\"}";
        // Both have store id coins_100, but a developerPayload naming shop_noads takes priority
        // over the store id.
        String noAdsByPayload = "{\"productId\":\"coins_100\",\"developerPayload\":\"{\\\"shopItemId\\\":\\\"shop_noads\\\"}\"}";

        assertTrue(OrderSystem.shouldConsume(coinsById));
        assertFalse(OrderSystem.shouldConsume(noAdsByPayload));
        assertFalse(OrderSystem.shouldConsume("{\"productId\":\"unknown\"}"));
    }
}
