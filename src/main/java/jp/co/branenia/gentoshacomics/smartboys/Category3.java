/*
 * Mutable holder for one category object that CategoryParser3 fills, one setter per JSON key;
 * stories holds whatever CategoryParser2.parseList returns for the nested array.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import java.util.List;

public class Category3 {

    long id;
    String termId;
    String title;
    String date;
    String thumbnail;
    /**
     * Stays null when the category's JSON has no "stories" key; it is not defaulted to an empty
     * list.
     */
    List<Category2> stories;

    public void setId(long id) {
        this.id = id;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setStories(List<Category2> stories) {
        this.stories = stories;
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

}
