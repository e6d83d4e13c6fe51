package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class StadiumSection {

    private static final String TAG = "SCChelsea";

    // Stores the section id
    private int id = 0;

    // Stores the section code
    private String code = null;

    // Stores the section blocks list
    private ArrayList<StadiumBlock> blocks = null;

    public StadiumSection() {
        super();
    }

    // Constructor to use when receiving response from WS
    public StadiumSection(JsonObject jSection) {
        // Any failure, such as a missing key, a non-numeric id or a block that is not an object,
        // is only logged. Fields set before the failure are kept, so the section can end up
        // half-filled, for example with an id but a null code.
        try {
            // The id is read as a string and then parsed, so both "7" and 7 in the JSON are
            // accepted.
            setId(Integer.parseInt(jSection.get("id").getAsString()));
            setCode(jSection.get("code").getAsString());
            if (jSection.has("blocks")) {
                //Get blocks array
                JsonArray jBlocks = jSection.getAsJsonArray("blocks");

                // When the "blocks" key is absent, blocks stays null rather than becoming an empty
                // list.
                blocks = new ArrayList<StadiumBlock>();
                for (int i = 0; i < jBlocks.size(); i++) {
                    blocks.add(new StadiumBlock((JsonObject) jBlocks.get(i)));
                }
            }
        } catch (Exception ne) {
            Log.e(TAG, "StadiumSection: " + ne.getMessage());
        }
    }

    /**
     * @return the code
     */
    @Override
    public String toString() {
        // Returns null if code was never set.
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
     * @return the blocks
     */
    public ArrayList<StadiumBlock> getBlocks() {
        return blocks;
    }

    /**
     * @param blocks the blocks to set
     */
    public void setBlocks(ArrayList<StadiumBlock> blocks) {
        this.blocks = blocks;
    }

    // Returns null when there is no ignore list or no blocks
    public ArrayList<StadiumBlock> getWithoutIgnoredBlocks(List<Integer> ignoredBlocks) {
        ArrayList<StadiumBlock> blockList = new ArrayList<>();
        // An empty ignore list also returns null, not the full block list.
        if (ignoredBlocks != null && ignoredBlocks.size() > 0 && this.blocks != null) {
            for (int i = 0; i < this.blocks.size(); i++) {
                if (!ignoredBlocks.contains(this.blocks.get(i).getId())) {
                    blockList.add(this.blocks.get(i));
                }
            }
            return blockList;
        } else {
            return null;
        }
    }
}
