/*
 * Carries a venue's id, name, map location and logo URL, together with a section id and a block
 * id, as a mutable bean whose getters and setters copy values through unchanged.
 */
package com.ixvorix.chelsea.rest.bean;

public class VenueMap {

    /**
     * Numeric ids default to 0 and strings to empty, so unset fields read as 0 or empty, and are
     * null only if a setter is passed null.
     */
    private int venue_id = 0;
    private String venue_name = "";
    private String venue_map_location = "";
    /**
     * Stored exactly as given, with no check on the URL's format.
     */
    private String venue_logo_url = "";
    /**
     * The section and block ids are separate ints. Nothing here checks that they belong to
     * venue_id or to each other.
     */
    private int venue_section_id = 0;
    private int venue_block_id = 0;

    public int getVenue_id() {
        return venue_id;
    }

    public void setVenue_id(int venue_id) {
        this.venue_id = venue_id;
    }

    public String getVenue_name() {
        return venue_name;
    }

    public void setVenue_name(String venue_name) {
        this.venue_name = venue_name;
    }

    public String getVenue_map_location() {
        return venue_map_location;
    }

    public void setVenue_map_location(String venue_map_location) {
        this.venue_map_location = venue_map_location;
    }

    public String getVenue_logo_url() {
        return venue_logo_url;
    }

    public void setVenue_logo_url(String venue_logo_url) {
        this.venue_logo_url = venue_logo_url;
    }

    public int getVenue_section_id() {
        return venue_section_id;
    }

    public void setVenue_section_id(int venue_section_id) {
        this.venue_section_id = venue_section_id;
    }

    public int getVenue_block_id() {
        return venue_block_id;
    }

    public void setVenue_block_id(int venue_block_id) {
        this.venue_block_id = venue_block_id;
    }
}
