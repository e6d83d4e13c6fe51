/*
 * Immutable set of match fields copied out of a Gson JsonObject once, in the constructor, each
 * through getString, so later changes to the object do not reach them.
 */
package com.ixvorix.chelsea.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

// The next match, from a match_data element (keys as rest.bean.homescreen.MatchDataBean)
public class ScheduleData {

	private final String id;
	private final String homeName;
	private final String guestName;
	private final String homeLogo;
	private final String homeLogoUrl;
	private final String guestLogo;
	private final String guestLogoUrl;

	public ScheduleData(JsonObject match) {
		// A JSON number becomes its text, so "id": 42 gives "42"; a nested object under a key
		// makes getAsString throw, and the constructor fails with it.
		id = getString(match, "id");
		homeName = getString(match, "homeName");
		guestName = getString(match, "guestName");
		homeLogo = getString(match, "homeLogo");
		homeLogoUrl = getString(match, "homeLogoUrl");
		guestLogo = getString(match, "guestLogo");
		// guestLogoUrl is read from the awayLogoUrl key, unlike the other guest fields.
		guestLogoUrl = getString(match, "awayLogoUrl");
	}

	// null when the key is missing or JSON null
	private static String getString(JsonObject jobj, String key) {
		JsonElement value = jobj.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	public String getId() {
		return id;
	}

	public String getHomeName() {
		return homeName;
	}

	public String getGuestName() {
		return guestName;
	}

	public String getHomeLogo() {
		return homeLogo;
	}

	public String getHomeLogoUrl() {
		return homeLogoUrl;
	}

	public String getGuestLogo() {
		return guestLogo;
	}

	public String getGuestLogoUrl() {
		return guestLogoUrl;
	}
}
