/*
 * Mutable record for one episode object that EpisodeParser fills, one setter per JSON key; fields
 * are package-private and have no getters, so code in this package reads them directly.
 */
package jp.co.branenia.gentoshacomics.smartboys;

public class Episode {

    /**
     * Set from the JSON "id" through getValueLong; stays 0 when the key is missing.
     */
    long id;
    /**
     * Set from "term_id"; each String field stays null when its key is absent.
     */
    String termId;
    String title;
    String date;
    String thumbnail;
    String type;
    String parent;
    String purchase;
    /**
     * Set from "movie_url_s"; movieUrlLarge comes from "movie_url_l", pageUrl from "page_url" and
     * productId from "product_id".
     */
    String movieUrlSmall;
    String movieUrlLarge;
    String pageUrl;
    String productId;

    public void setId(long id) {
        this.id = id;
    }

    public void setTermId(String termId) {
        this.termId = termId;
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

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public void setMovieUrlSmall(String movieUrlSmall) {
        this.movieUrlSmall = movieUrlSmall;
    }

    public void setMovieUrlLarge(String movieUrlLarge) {
        this.movieUrlLarge = movieUrlLarge;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

}
