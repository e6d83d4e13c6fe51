/*
 * Immutable pair of type_code and type_name strings read from a Gson JsonObject.
 */
package com.ixvorix.chelsea.bean;

import android.util.Log;

import com.google.gson.JsonObject;

public class NotificationType {

	private String type_code = "";
	private String type_name = "";

	public NotificationType(JsonObject jobj) {
		// Any exception is logged and swallowed, so fields not yet read stay empty: with type_name
		// missing, type_code keeps its value and type_name stays "".
		try {
			this.type_code = jobj.get("type_code").getAsString();
			this.type_name = jobj.get("type_name").getAsString();
		} catch (Exception e) {
			Log.e("SCChelsea", "NotificationType: " + e.getMessage());
		}
	}

	public String getType_code() {
		return type_code;
	}

	public String getType_name() {
		return type_name;
	}
}
