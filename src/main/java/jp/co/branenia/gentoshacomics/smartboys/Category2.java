/*
 * Mutable record for one category, filled one field at a time through setters; it has no getters
 * and its fields are package-private, and any field whose setter is never called keeps its default
 * of null or 0.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import java.util.List;

public class Category2 {

   long id;
   String termId;
   /**
    * Holds the nested episode list from the topics key, and stays null when the JSON object has no
    * such key.
    */
   List<Episode> topics;
   String title;
   String date;
   String thumbnail;
   String type;
   String parent;

   
	public void setId(long id) {
		this.id = id;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public void setTopics(List<Episode> topics) {
		this.topics = topics;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

   
}
