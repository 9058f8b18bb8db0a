/*
 * Value holder for one saved page; the constructor fills every field and no method in the class
 * changes them afterwards, so an entry read from the database keeps the values it was read with.
 */
package jp.co.branenia.gentoshacomics.smartboys;

/**
 * One page saved to マイボ: a row of MerchandiseDatabase.
 */
public class MyboEntry {

	private int id;
	private String imageUrl;
	private String date;
	private String title;
	private String url;

	public MyboEntry(int id, String imageUrl, String date, String title, String url) {
		this.id = id;
		this.imageUrl = imageUrl;
		this.date = date;
		this.title = title;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
