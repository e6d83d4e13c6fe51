/*
 * Derives cart, token, venue and seating facts from static maps and lists in StadiaCache, which
 * must be filled before these methods run. Cart totals multiply quantities keyed by product id by
 * prices from a price list. Token totals look each id up in the cached token product list. Venue
 * lookups parse comma-separated venue id strings keyed by block id. Delivery choices are kept as
 * two parallel lists, where the same index pairs a display label with its short code.
 */
package com.ixvorix.chelsea.utils;

import android.content.Context;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.rest.bean.Product;
import com.ixvorix.chelsea.rest.bean.StadiumBlock;
import com.ixvorix.chelsea.rest.bean.StadiumBlockSale;
import com.ixvorix.chelsea.rest.bean.StadiumSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaymentUtils {
    /**
     * Labels shown to the user. Index i here matches index i in deliveryValues, so the two lists
     * must always be added to in step.
     */
    public static ArrayList<String> deliveryOptions = new ArrayList<>();
    public static ArrayList<String> deliveryValues = new ArrayList<>();

    static {
        deliveryOptions.add("5 min Collection");
        deliveryValues.add("5min");
        deliveryOptions.add("Prior to KO Collection");
        deliveryValues.add("KOcol");
        deliveryOptions.add("Prior to KO Delivery");
        deliveryValues.add("KOdel");
        deliveryOptions.add("HT Collection");
        deliveryValues.add("HTcol");
        deliveryOptions.add("HT Delivery");
        deliveryValues.add("HTdel");
        deliveryOptions.add("5 min EO Collection");
        deliveryValues.add("5minEO");
    }

    public static double getCartServiceFee(double cartTotal) {
        double fee = 0.0;

        return fee;
    }

    // Returns current cart total
    public static double getCartTotal() {
        // Adds quantity times unit price for each cart entry. Ids missing from the price list add
        // nothing, so 2 of a 3.50 item plus 1 unpriced item gives 7.0.
        double total = 0;

        for (int i : StadiaCache.cartItems.keySet()) {
            int quantity = StadiaCache.cartItems.get(i);

            if (StadiaCache.productPricelist.containsKey(i)) {
                total = total + (quantity * StadiaCache.productPricelist.get(i));
            }
        }

        return total;
    }

    // Return count of current cart items
    public static int getCartItemsCount() {
        int count = 0;

        for (int i : StadiaCache.cartItems.keySet()) {
            // Counts units rather than distinct products: entries of 2 and 3 give 5.
            count = count + StadiaCache.cartItems.get(i);
        }

        return count;
    }

    // Return values only
    public static String getDeliveryValueByIndex(int index) {
        // An index at or past the list size gives an empty string. With six codes, index 6 returns
        // "".
        return (deliveryValues.size() > index) ? deliveryValues.get(index) : "";
    }

    public static String getDeliveryByValue(String value) {
        // Codes that aren't known come back unchanged: "HTdel" becomes "HT Delivery", but "xyz"
        // stays "xyz".
        String result = value;

        if (deliveryValues.contains(value)) {
            try {
                // The position of the code in deliveryValues is the position of its label in
                // deliveryOptions.
                result = deliveryOptions.get(deliveryValues.indexOf(value));

            } catch (Exception e) {
                result = value;
            }
        }

        return result;
    }

    public static int getUserVenueId() {
        // Takes only the first id from the user's block's comma-separated venue list, so "12,15"
        // gives 12. A block with no entry, or text that isn't a number, leaves the result at 0.
        int venueId = 0;

        if (StadiaCache.blockSalesVenues.containsKey(StadiaCache.userBlockId)) {
            String venues = StadiaCache.blockSalesVenues.get(StadiaCache.userBlockId);

            if (venues.contains(",")) {
                venues = venues.substring(0, venues.indexOf(","));
            }

            try {
                venueId = Integer.parseInt(venues);
            } catch (NumberFormatException e) {
                //NOP
            }
        }

        return venueId;
    }

    public static int getUserBlockIdForVenueId(int venueId) {
        int blockId = 0;

        // Copies the keys into a list so they can be read by index. Because the list is raw, each
        // key is an Object and has to be cast back to int.
        List keys = new ArrayList(StadiaCache.blockSalesVenues.keySet());

        if (keys.size() > 0) {
            for (int i = 0; i < keys.size(); i++) {
                // venues - cell value from the map
                String venues = StadiaCache.blockSalesVenues.get(keys.get(i));

                if (venues.contains(",")) {
                    // Wrapping both the list and the id in commas matches whole ids only, so venue
                    // 5 matches "3,5,8" but not "3,15".
                    if (("," + venues + ",").contains("," + venueId + ",")) {
                        blockId = (int) keys.get(i);
                        break;
                    }
                } else if (venues.equals(String.valueOf(venueId))) {
                    blockId = (int) keys.get(i);
                    break;
                }
            }
        }

        return blockId;
    }

    public static String getVenueNameById(int venueId) {
        String venueName = "";

        // An unknown venue id gives an empty name rather than null.
        if (StadiaCache.venues.containsKey(venueId)) {
            venueName = StadiaCache.venues.get(venueId).getName();
        }

        return venueName;
    }

    public static StadiumBlockSale getBlockVenueSale(int blockId) {
        StadiumBlockSale venueSale = null;

        // Block ids of zero or less are skipped. For a known block, the first sale in its list is
        // returned; otherwise the result is null.
        if (blockId > 0) {
            if (StadiaCache.blockSales != null && StadiaCache.blockSales.containsKey(blockId)) {
                venueSale = StadiaCache.blockSales.get(blockId).get(0);
            }
        }

        return venueSale;
    }

    public static String getSectionName(int sectionId) {
        String sectionName = "";

        // Matches on section id and returns that section's code. The result is empty when nothing
        // matches or the section list is null.
        if (StadiaCache.stadiumSections != null) {
            for (int i = 0; i < StadiaCache.stadiumSections.size(); i++) {
                StadiumSection section = StadiaCache.stadiumSections.get(i);

                if (section.getId() == sectionId) {
                    sectionName = section.getCode();
                    break;
                }
            }
        }

        return sectionName;
    }

    public static String getSectionNameByBlockID(int blockId) {
        String sectionName = "";

        if (StadiaCache.stadiumSections != null) {
            for (int i = 0; i < StadiaCache.stadiumSections.size(); i++) {
                StadiumSection section = StadiaCache.stadiumSections.get(i);

                ArrayList<StadiumBlock> blocks = section.getBlocks();

                // The break leaves only the block loop, so the section scan goes on, and a later
                // section holding the same block id would overwrite the name.
                for (StadiumBlock block : blocks) {

                    if (block.getId() == blockId) {
                        sectionName = section.getCode();
                        break;
                    }
                }
            }
        }

        return sectionName;
    }

    public static String getBlockNameByBlockID(int blockId) {
        String blockName = "";

        if (StadiaCache.stadiumSections != null) {
            for (int i = 0; i < StadiaCache.stadiumSections.size(); i++) {
                StadiumSection section = StadiaCache.stadiumSections.get(i);

                ArrayList<StadiumBlock> blocks = section.getBlocks();

                // Same scan as the section lookup, but it returns the block's own code instead of
                // the section's.
                for (StadiumBlock block : blocks) {

                    if (block.getId() == blockId) {
                        blockName = block.getCode();
                        break;
                    }
                }
            }
        }

        return blockName;
    }

    // Returns current token cart total
    public static double getTokenCartTotal() {
        double total = 0.0;

        Iterator<Integer> iterator = StadiaCache.tokenCartItems.keySet().iterator();
        // StadiaCache.tokens must already be loaded, because its product list is read at once.
        ArrayList<Product> tokenProducts = StadiaCache.tokens.getProducts();

        while (iterator.hasNext()) {
            int i = iterator.next();
            int quantity = StadiaCache.tokenCartItems.get(i);

            // Finds the cached token product with the cart id and adds quantity times its price.
            // Ids not in the product list add nothing.
            for (int j = 0; j < tokenProducts.size(); j++) {
                if (tokenProducts.get(j).getId() == i) {
                    total = total + (quantity * tokenProducts.get(j).getPrice());
                    break;
                }
            }
        }

        return total;
    }

    // Return count of current token cart items
    public static int getTokenCartItemsCount() {
        int count = 0;

        Iterator<Integer> iterator = StadiaCache.tokenCartItems.keySet().iterator();
        ArrayList<Product> tokenProducts = StadiaCache.tokens.getProducts();

        while (iterator.hasNext()) {
            int i = iterator.next();
            int quantity = StadiaCache.tokenCartItems.get(i);

            for (int j = 0; j < tokenProducts.size(); j++) {
                if (tokenProducts.get(j).getId() == i) {
                    // Each pack is weighted by its token count, so 2 packs of a 10-token product
                    // count as 20.
                    count += quantity * tokenProducts.get(j).getTokenCount();
                    break;
                }
            }
        }

        return count;
    }

    // Return a token product from cache
    public static Product getTokenProduct(int productId) {
        // Stays null when no cached token product has the given id.
        Product tokenProduct = null;
        ArrayList<Product> tokenProducts = StadiaCache.tokens.getProducts();

        for (int i = 0; i < tokenProducts.size(); i++) {
            if (tokenProducts.get(i).getId() == productId) {
                tokenProduct = tokenProducts.get(i);
                break;
            }
        }

        return tokenProduct;
    }

    public static String getPaymentTypeDesc(String payType, Context context) {
        String paymentType = payType;

        // Known payment keys are matched ignoring case and mapped to localized labels. Any other
        // value, including null, is returned as given.
        if ("stripe".equalsIgnoreCase(paymentType)) {
            paymentType = context.getString(R.string.pt_stripe);
        } else if ("cfc rewards".equalsIgnoreCase(paymentType)) {
            paymentType = context.getString(R.string.pt_cfc_rewards);
        }

        return paymentType;
    }
}
