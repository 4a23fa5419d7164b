package se.calnefen.quizkey.model;

/**
 * A selectable avatar: its display name and the URL of its picture.
 */
public class Avatar {

	private String name;
	private String urlString;

	public Avatar(String name, String urlString) {
		this.name = name;
		this.urlString = urlString;
	}

	public String getName() {
		return name;
	}

	public String getUrlString() {
		return urlString;
	}
}
