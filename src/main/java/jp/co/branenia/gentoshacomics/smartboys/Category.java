/*
 * Plain data holder for one home category, filled by CategoryParser through its setters: an id, a
 * name, an icon string and the category's list of topics.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import java.util.List;

/**
 * ホームのカテゴリを保持するクラス
 */
public class Category {
    String catId;
    String catName;
    String termIcon;
    List<Topic> topics;

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setTermIcon(String termIcon) {
        this.termIcon = termIcon;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

}
