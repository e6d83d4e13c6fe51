/*
 * Holds app-wide mutable state in static fields: venue and seating data, the product catalogue,
 * the current cart, delivery and timeslot choices, past orders, adverts and token-season flags.
 * Any screen reads and writes these directly, with no synchronization. The reset methods each
 * clear a different subset, and they replace collections with new instances instead of clearing
 * them, so a reference taken earlier still sees the old contents. Lookups by venue id fall back to
 * an empty Venue or an empty string rather than null.
 */
package com.ixvorix.chelsea.utils;

import android.util.SparseArray;

import com.ixvorix.chelsea.bean.OrderBean;
import com.ixvorix.chelsea.bean.ScheduleData;
import com.ixvorix.chelsea.rest.bean.AdvertBean;
import com.ixvorix.chelsea.rest.bean.AdvertScreenBean;
import com.ixvorix.chelsea.rest.bean.DeliveryOption;
import com.ixvorix.chelsea.rest.bean.Product;
import com.ixvorix.chelsea.rest.bean.ProductCategory;
import com.ixvorix.chelsea.rest.bean.SaveOrderBean;
import com.ixvorix.chelsea.rest.bean.StadiumBlockSale;
import com.ixvorix.chelsea.rest.bean.StadiumSection;
import com.ixvorix.chelsea.rest.bean.StadiumSectionAddSeasonTicketSeat;
import com.ixvorix.chelsea.rest.bean.StandMap;
import com.ixvorix.chelsea.rest.bean.Timeslot;
import com.ixvorix.chelsea.rest.bean.Venue;
import com.ixvorix.chelsea.rest.bean.homescreen.HomeDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class StadiaCache {
    //block sales
    public static HashMap<Integer, ArrayList<StadiumBlockSale>> blockSales = new HashMap<Integer, ArrayList<StadiumBlockSale>>();
    public static HashMap<Integer, String> blockSalesVenues = new HashMap<Integer, String>();
    /**
     * Null until assigned, unlike the maps above, so readers must check before use.
     */
    public static ArrayList<StadiumSection> stadiumSections;
    //venues
    public static HashMap<Integer, Venue> venues = new HashMap<Integer, Venue>();
    public static boolean matchday = false;
    public static String matchdayMessage;
    public static boolean browseMenu = false;

    public static int userSectionId = 0;
    public static int userBlockId = 0;
    /**
     * Indexes start at -1, outside any list position, while the matching ids start at 0.
     */
    public static int userSectionIndex = -1;
    public static int userBlockIndex = -1;
    public static String userSeatNumber = "";

    //products
    public static ArrayList<ProductCategory> products = null;
    //key = productId
    public static HashMap<Integer, Product> productInfo = new HashMap<Integer, Product>();
    public static HashMap<Integer, Double> productPricelist = new HashMap<Integer, Double>();
    /**
     * Pound sign, used as the currency symbol.
     */
    public static String pCurrency = "\u00a3";

    //cart data
    public static LinkedHashMap<Integer, Integer> cartItems = new LinkedHashMap<Integer, Integer>();
    public static HashMap<String, HashMap<Integer, Integer>> comboItemProducts = new HashMap<String, HashMap<Integer, Integer>>();
    public static HashMap<String, ArrayList<Integer>> crossSaleItemProducts = new HashMap<String, ArrayList<Integer>>();
    public static HashMap<String, Integer> crossSaleItemProductsQty = new HashMap<String, Integer>();
    /**
     * SparseArray maps int keys without boxing; null here means the options have not been loaded,
     * and resetUserOrderData returns it to null.
     */
    public static SparseArray<DeliveryOption> deliveryOptions = null;
    public static boolean hasDelivery = false;
    public static int deliveryTypeId = 0;
    public static String deliveryType = "";
    public static SparseArray<Timeslot> timeslots = null;
    //selected timeslot
    public static Timeslot selTimeslot = null;
    public static SaveOrderBean savedOrder = null;

    /**
     * Set back to false at the same time pastOrders is replaced with an empty list, in both
     * resetUserCache and resetUserCacheWOCart, so the flag and the list stay in step.
     */
    public static boolean pastOrdersFetched = false;
    public static ArrayList<OrderBean> pastOrders = new ArrayList<>();

    public static ScheduleData nextMatch = null;
    public static AdvertBean advert = null;
    public static HashMap<String, AdvertScreenBean> adBottom = new HashMap<String, AdvertScreenBean>();
    public static HashMap<String, AdvertScreenBean> adPopup = new HashMap<String, AdvertScreenBean>();
    public static HashMap<String, AdvertScreenBean> adBetween = new HashMap<String, AdvertScreenBean>();

    //new version link
    public static String newVersionDownloadLink = "";
    /**
     * Static, so it persists only for the process lifetime; nothing in this class resets it.
     */
    public static boolean checkedNewVersion = false;
    //map
    public static String mapUrl = null;
    public static ArrayList<StandMap> mapStand = null;
    //tokens
    public static ProductCategory tokens = null;
    /**
     * Kept separate from cartItems, and none of the reset methods here clears it.
     */
    public static HashMap<Integer, Integer> tokenCartItems = new HashMap<Integer, Integer>();
    public static ArrayList<String> validBeerCodes = new ArrayList<String>();

    public static String homeBgTimestamp = null;
    public static String homeBgFilepath = null;

    /**
     * None of the reset methods touch the token-season fields, so they survive cart and logout
     * resets.
     */
    public static boolean tokenSeasonRead = false;
    public static boolean tokenSeasonActive = false;
    public static String tokenSeason = null;
    public static String tokenSeasonStart = null;
    public static String tokenSeasonEnd = null;

    public static boolean checkPhoneState = true;

    public static HomeDataBean homeData;

    //rewards points
    public static int restDataPayOrderRewardsPoints = 0;

    //Season Ticket - Add
    public static ArrayList<StadiumSectionAddSeasonTicketSeat> stadiumSectionsAddSeasonTicketSeat = null;
    public static ArrayList<StadiumSectionAddSeasonTicketSeat> stadiumSectionsAwayFans = null;
    public static List<Integer> ignoredBlocks = new ArrayList<Integer>();

    public static int userSectionIdAddSeasonTicketSeat = 0;
    public static int userRowIdAddSeasonTicketSeat = 0;
    public static int userSectionIndexAddSeasonTicketSeat = -1;
    public static int userRowIndexAddSeasonTicketSeat = -1;

    public static ArrayList<Integer> lstOpenOrders = new ArrayList<Integer>();

    //tiemslot expiration
    public static int timeslotExpirationMessageSettedTTL = -1;
    public static boolean addMatchTicketSeatAfterRemove = false;
    public static boolean priorToKOCollectionOrder = false;
    public static ArrayList<String> preKOPickupTimes = null;
    public static boolean preKOPickupTimeChoosen = false;
    /**
     * Empties the cart structures and drops savedOrder, but keeps delivery, timeslot and
     * past-order state.
     */
    public static void resetCartData() {
        cartItems = new LinkedHashMap<Integer, Integer>();
        comboItemProducts = new HashMap<String, HashMap<Integer, Integer>>();
        crossSaleItemProducts = new HashMap<String, ArrayList<Integer>>();
        crossSaleItemProductsQty = new HashMap<String, Integer>();
        savedOrder = null;
    }

    /**
     * Does the same as resetCartData, and also clears past orders together with their fetched
     * flag.
     */
    public static void resetUserCache() {
        cartItems = new LinkedHashMap<Integer, Integer>();
        comboItemProducts = new HashMap<String, HashMap<Integer, Integer>>();
        crossSaleItemProducts = new HashMap<String, ArrayList<Integer>>();
        crossSaleItemProductsQty = new HashMap<String, Integer>();
        pastOrdersFetched = false;
        pastOrders = new ArrayList<>();
        savedOrder = null;
    }

    /**
     * Clears past orders only, leaving the cart; ProfileUtils.logoutFromEverywhere calls this on
     * logout.
     */
    public static void resetUserCacheWOCart() {
        pastOrdersFetched = false;
        pastOrders = new ArrayList<>();
    }

    /**
     * Clears the cart and the delivery and timeslot choices but, unlike resetCartData, leaves
     * savedOrder set.
     */
    public static void resetUserOrderData() {
        cartItems = new LinkedHashMap<Integer, Integer>();
        comboItemProducts = new HashMap<String, HashMap<Integer, Integer>>();
        crossSaleItemProducts = new HashMap<String, ArrayList<Integer>>();
        crossSaleItemProductsQty = new HashMap<String, Integer>();
        deliveryOptions = null;
        hasDelivery = false;
        deliveryTypeId = 0;
        deliveryType = "";
        timeslots = null;
        selTimeslot = null;
    }

    /**
     * Returns a fresh Venue for an unknown id, so callers get an empty object rather than null;
     * that object is not added to venues.
     */
    public static Venue getVenueById(int venueId) {
        if(venues.containsKey(venueId)) {
            return venues.get(venueId);
        } else {
            return new Venue();
        }
    }

    /**
     * Unknown ids yield an empty string instead of a logo.
     */
    public static String getVenueLogoById(int venueId) {
        if(venues.containsKey(venueId)) {
            return venues.get(venueId).getLogo();
        } else {
            return "";
        }
    }
}
