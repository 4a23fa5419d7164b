package se.calnefen.quizkey.model;

import org.json.JSONObject;

/**
 * One entry of a content pack's "social" list: a type such as facebookProfile, twitterHandle,
 * linkedinGroup or webUrl, and the value that type needs.
 */
public class Social {

	private String type;
	private String value;

	public Social(JSONObject object) {
		this.type = object.optString("type");
		this.value = object.optString("value");
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
