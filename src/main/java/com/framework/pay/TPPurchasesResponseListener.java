/*
 * Callback that receives the purchases returned by a purchase query along with an accompanying
 * products data string.
 */
package com.framework.pay;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface TPPurchasesResponseListener
{
    /**
     * 查询API的返回值，包含之前购买的商品列表.
     *
     * @param purchases 购买信息的列表
     */
    public void onTPQueryPurchasesResponse( @NonNull List<Purchase> purchases,
        String productsData );
}
