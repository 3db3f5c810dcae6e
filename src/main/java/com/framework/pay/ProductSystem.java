/*
 * Keeps process-wide static registries of shop products, keyed by shop item id, and Google Play
 * billing SkuDetails, keyed by SKU, plus a config string saved to a file in the app's files
 * directory. init must run first, because it creates both maps and stores the Context used to
 * build file paths. The update methods then fill the maps, and the lookup and id-list methods read
 * them. destroy empties and nulls both maps, so init is needed again before any further use.
 */
package com.framework.pay;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.plugins.lib.base.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSystem
{
    /**
     * Starts empty and is reset by init; it reflects the file only after readConfig, and setConfig
     * writes it back.
     */
    private static String config = "";
	private static Context mContext;
	
    protected static String groupName = "-1";
	
	public static void init( Context context )
	{
		mProductMap = new HashMap<String, Product>();
		mSkuDetailsMap = new HashMap<String, SkuDetails>();
		config = "";
		mContext = context;
	}
	
	public static Map<String, SkuDetails> mSkuDetailsMap;// googleId_SkuDetails
    protected static Map<String, Product> mProductMap;// shopid_product

    /**
     * Null lists are ignored and null entries skipped; a SKU seen again replaces the earlier
     * SkuDetails, so repeated queries keep the latest.
     */
    public static void updateSkuDetails( List<SkuDetails> skuDetailsList )
    {
        if ( skuDetailsList == null )
        {
            return;
        }

        for( int i = 0; i < skuDetailsList.size(); i++ )
        {
            SkuDetails skuDetails = skuDetailsList.get( i );
            if ( skuDetails != null )
            {
                mSkuDetailsMap.put( skuDetails.getSku(), skuDetails );
            }
        }
    }

    /**
     * Entries are keyed by shop item id, so a later product with the same id overwrites the
     * earlier one; null lists and null entries are skipped.
     */
    protected static void updateProducts( List<Product> products )
    {
        if ( products == null )
        {
            return;
        }

        for( int i = 0; i < products.size(); i++ )
        {
            Product product = products.get( i );
            if ( product != null )
            {
                mProductMap.put( product.getShopItemId(), product );
            }
        }
    }

    /**
     * Collects the product id of every registered product that is not a subscription product; the
     * order follows HashMap iteration and is not stable.
     */
    protected static List<String> getInAppProductId()
    {
        List<String> ids = new ArrayList<String>();

        for( Product product : mProductMap.values() )
        {
            if ( !product.isSubProduct() )
            {
                ids.add( product.getProductId() );
            }
        }

        return ids;

    }

    /**
     * Counterpart of getInAppProductId that returns only subscription product ids.
     */
    public static List<String> getSubProductId()
    {
        List<String> ids = new ArrayList<String>();

        for( Product product : mProductMap.values() )
        {
            if ( product.isSubProduct() )
            {
                ids.add( product.getProductId() );
            }
        }

        return ids;
    }

    private static void saveConfig()
    {
        FileHelper.writeFile( mContext.getFilesDir().getPath() + "/2.dat", config );
    }

    public static String getConfig()
    {
        return config;
    }

    public static void readConfig()
    {
        config = FileHelper.readFile( mContext.getFilesDir().getPath() + "/2.dat" );
    }

    /**
     * 获取本地的对应于google SKU产品的值.
     *
     * @return JSONArray string
     */
    static String getGoogleLocalData()
    {
        JSONArray totalJsonArray = new JSONArray();
        // Each SkuDetails original JSON is parsed again and appended; an entry that fails to parse
        // is skipped, and an empty map gives "[]".
        for( SkuDetails skuDetails : mSkuDetailsMap.values() )
        {
            try
            {
                JSONObject jsonObject = new JSONObject( skuDetails.getOriginalJson() );
                totalJsonArray.put( jsonObject );
            }
            catch( Exception e )
            {
                continue;
            }
        }
        return totalJsonArray.toString();
    }

    /**
     * The in-memory value is replaced before saveConfig writes it to 2.dat, the same file
     * readConfig loads.
     */
    public static void setConfig( String newConfig )
    {
        config = newConfig;
        saveConfig();
    }

    protected static String getGroupName()
    {
        return groupName;
    }

    public static void destroy()
    {
        if( mProductMap != null )
        {
            mProductMap.clear();
            mProductMap = null;
        }
        if( mSkuDetailsMap != null )
        {
            mSkuDetailsMap.clear();
            mSkuDetailsMap = null;
        }
    }

    public static Product getProductFromShopId( String shopItemId )
    {
        return mProductMap.get( shopItemId );
    }

    /**
     * Scans every product and returns the first whose product id matches, or null if none does;
     * productID must be non-null because equals is called on it.
     */
    public static Product getProductFromProductId( String productID )
    {
        for( Product product : mProductMap.values() )
        {
            if ( productID.equals( product.getProductId() ) )
            {
                return product;
            }
        }
        return null;
    }

    /**
     * Looks up by the SKU key used in updateSkuDetails, so the argument must be the Google SKU,
     * not the shop item id.
     */
    public static SkuDetails getSkuDetails( String productId )
    {
        return mSkuDetailsMap.get( productId );
    }
}
