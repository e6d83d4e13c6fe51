package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonObject;

public class StadiumBlock {

    private static final String TAG = "SCChelsea";

    // Stores the block id
    private int id = 0;

    // Stores the block code
    private String code = null;

    // Stores the block seating type
    private String seatingType = null;

    // Stores if the block is normal
    private boolean normal = true;

    // Stores if the block is for disabled
    private boolean disabled = false;

    // Stores if the block is a box
    private boolean box = false;


    public StadiumBlock() {
        super();
    }

    // Constructor to use when receiving response from WS
    public StadiumBlock(JsonObject jblock) {
        try {
            setId(Integer.parseInt(jblock.get("id").getAsString()));
            setCode(jblock.get("code").getAsString());
            setSeatingType(jblock.get("seat").getAsString());
            setNormal("1".equals(jblock.get("normal").getAsString()));
            setDisabled("1".equals(jblock.get("disabled").getAsString()));
            setBox("1".equals(jblock.get("box").getAsString()));
        } catch (NumberFormatException ne) {
            Log.e(TAG, "StadiumBlock: " + ne.getMessage());
        }
    }

    /**
     * @return the code
     */
    @Override
    public String toString() {
        return code;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @return the seatingType
     */
    public String getSeatingType() {
        return seatingType;
    }

    /**
     * @param seatingType the seatingType to set
     */
    public void setSeatingType(String seatingType) {
        this.seatingType = seatingType;
    }

    /**
     * @return the normal
     */
    public boolean isNormal() {
        return normal;
    }

    /**
     * @param normal the normal to set
     */
    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    /**
     * @return the disabled
     */
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * @param disabled the disabled to set
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * @return the box
     */
    public boolean isBox() {
        return box;
    }

    /**
     * @param box the box to set
     */
    public void setBox(boolean box) {
        this.box = box;
    }
}
