/*
 * Callbacks through which the pay code reports a purchase, the product details, a cancel, a
 * failure and the outcome of the server config request.
 */
package com.framework.pay;

import java.util.ArrayList;

public interface OnPayListener {
    void onPaySuccess(String purchaseData);

    void onRequestProducts(ArrayList productsArrayList);

    void onPayCancel();

    void onPayFailed(String purchaseData);

    void onSeverConfigDataSuccess(String configData);

    void onSeverConfigDataFailed(String configData, String state);
}
