/*
 * Pairs a purchase's store JSON with its progress status. OrderSystem moves the status from PAID
 * to one of the two requested states and later to FINISHED, and it saves both fields to the order
 * book.
 */
package com.framework.pay;

import org.json.JSONObject;

/**
 * One purchase in the local order book.
 */
public class Order {
    public static final int PAID = 0;
    public static final int CONSUME_REQUESTED = 1;
    public static final int ACKNOWLEDGE_REQUESTED = 2;
    public static final int FINISHED = 3;

    public JSONObject purchaseData;
    public int status;

    Order(JSONObject purchaseData, int status) {
        this.purchaseData = purchaseData;
        this.status = status;
    }
}
