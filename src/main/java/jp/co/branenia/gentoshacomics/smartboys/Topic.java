/*
 * Plain data holder for one topic in a Category's topic list. TopicParser fills it through the
 * setters, and home_Layout reads the fields directly to build list rows, with extra used as the
 * movie page description.
 */
package jp.co.branenia.gentoshacomics.smartboys;

/**
 * CategoryのListに保持するデータ
 */
public class Topic {
    long topicId;
    String title;
    String date;
    String thumbnail;
    String link;
    String extra;

    public void setId(long topicId) {
        this.topicId = topicId;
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

    public void setLink(String link) {
        this.link = link;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
