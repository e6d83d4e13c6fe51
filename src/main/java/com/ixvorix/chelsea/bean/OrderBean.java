package com.ixvorix.chelsea.bean;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class OrderBean {

	private static final String TAG = "SCChelsea";
	
	private int orderId = 0;
	private String orderNumber = "";
	private double orderTotal = 0;
	private double serviceFee = 0;
	private boolean delivery = false;
	private String deliveryType = "";
	private String created = null;
	private String orderStatus = "new";
	private int blockId = 0;
	private int venueId = 0;
	private String matchId = "";
	private String venueName = "";
    private String sectionName = "";
    private boolean currentGame = false;
    private String seatNumber = "";

	private boolean paid = true;
	private String paidBy = "stripe";

	private ArrayList<CartItem> products = new ArrayList<>();

	private int rewardsPoints = 0;

	private String pickupTime = "";

	public OrderBean() {}

	/**
	 * Keys from id through venue_name are read without has(). Only NumberFormatException is
	 * caught, so any other failure leaves this constructor. Keys are set in order, so a caught
	 * failure keeps the values already set and the defaults for the rest.
	 */
	public OrderBean(JsonObject jobj) {
		try {
			this.setOrderId(jobj.get("id").getAsInt());
			this.setOrderNumber(jobj.get("number").getAsString());
			this.setOrderTotal(jobj.get("amount").getAsDouble());
			this.setServiceFee(jobj.get("service_fee").getAsDouble());
			// Only "Y", in either case, means delivery. Any other string means pickup.
			this.setDelivery("Y".equalsIgnoreCase(jobj.get("delivery").getAsString()));
			this.setDeliveryType(jobj.get("delivery_type").getAsString());
			this.setOrderStatus(jobj.get("status").getAsString());
			this.setCreated(jobj.get("datetime").getAsString());
			this.setBlockId(jobj.get("block_id").getAsInt());
			this.setMatchId(jobj.get("match_id").getAsString());
			this.setVenueId(jobj.get("venue_id").getAsInt());
			this.setVenueName(jobj.get("venue_name").getAsString());
			// Only presence is checked here. Unlike seat_number and paid_by, a JSON null value is
			// not skipped.
			if (jobj.has("section_name")) {
                this.setSectionName(jobj.get("section_name").getAsString());
            }
			if (jobj.has("seat_number") && !jobj.get("seat_number").isJsonNull()) {
                this.setSeatNumber(jobj.get("seat_number").getAsString());
            }
			// When paid or paid_by is absent, the order keeps the defaults of paid and "stripe".
			if (jobj.has("paid")) {
				this.setPaid("Y".equalsIgnoreCase(jobj.get("paid").getAsString()));
			}
			if (jobj.has("paid_by") && !jobj.get("paid_by").isJsonNull()) {
				this.setPaidBy(jobj.get("paid_by").getAsString());
			}
			if (jobj.has("rewards_points")) {
				this.setRewardsPoints(jobj.get("rewards_points").getAsInt());
			}
			if (jobj.has("pickup_time")) {
				this.setPickupTime(jobj.get("pickup_time").getAsString());
			}

			if (jobj.has("items")) {
				JsonArray items = jobj.get("items").getAsJsonArray();
				for (int j=0;j<items.size();j++) {
					JsonObject product = items.get(j).getAsJsonObject();
					// Each item is built with this order's id, read again from the same JSON.
					products.add(new CartItem(product, jobj.get("id").getAsInt()));
				}
			}

        } catch (NumberFormatException nfe) {
			Log.e(TAG, "OrderBean: " + nfe.getMessage());
		}
	}

	public void addProduct(CartItem product) {
		this.products.add(product);
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public double getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(double orderTotal) {
		this.orderTotal = orderTotal;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}
	
	public double getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(double serviceFee) {
		this.serviceFee = serviceFee;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public ArrayList<CartItem> getProducts() {
		return products;
	}

	/**
	 * This replaces the list reference itself, so later addProduct calls append to the caller's
	 * list.
	 */
	public void setProducts(ArrayList<CartItem> products) {
		this.products = products;
	}

	public int getVenueId() {
		return venueId;
	}

	public void setVenueId(int venueId) {
		this.venueId = venueId;
	}

	public String getVenueName() {
		return venueName;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public boolean isDelivery() {
		return delivery;
	}

	public void setDelivery(boolean delivery) {
		this.delivery = delivery;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}
    
    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }
    
    public boolean isCurrentGame() {
        return currentGame;
    }

    public void setCurrentGame(boolean currentGame) {
        this.currentGame = currentGame;
    }
    
    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public String getPaidBy() {
		return paidBy;
	}

	public void setPaidBy(String paidBy) {
		this.paidBy = paidBy;
	}

	public int getRewardsPoints() {
		return rewardsPoints;
	}

	public void setRewardsPoints(int rewardsPoints) {
		this.rewardsPoints = rewardsPoints;
	}

	public String getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}
}
