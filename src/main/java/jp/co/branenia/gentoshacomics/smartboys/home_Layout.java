/*
 * Shows the home screen as a looping pager of category pages, with labels for the previous,
 * current and next category names. setCategories stores the parsed list, finds the top and movie
 * categories by name, and replaces the home_head content with a new InfiniteViewPager whose
 * PageCallbacks build each page on request. The movie category's page uses MovieListAdapter, with
 * topic extras as descriptions; every other page uses HomeListAdapter. Row clicks, the load-more
 * row and pull-to-refresh all go to the MainActivity.HomeListener set by setCallback, so
 * setCallback must be called before the user touches a list.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class home_Layout extends LinearLayout {
    Context context;
    /**
     * Index of the category whose name matches the movie literal. It equals categories.size() when
     * none matches, so then no page index in the list selects the movie page.
     */
    public int moviePosition;

    private List<Category> categories;

    /**
     * Null until setCallback is called; every click and refresh handler calls it without a null
     * check.
     */
    private MainActivity.HomeListener callback = null;



    /**
     * Unlike the two-argument constructor, this one does not inflate home_layout, so the home_head
     * and label views that setCategories and updateCategoryLabels look up are not present.
     */
    public home_Layout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Android calls the two-argument form when it inflates this view from XML; it inflates
     * home_layout into this layout.
     */
    public home_Layout(Context context,AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.home_layout, this);

        this.context = context;
    }

    private class PageCallbacks implements InfiniteViewPager.PageViewProvider {
        @Override
        public View getPageView(int page) {
            // Pages are category indexes, so the page equal to moviePosition gets the movie list
            // and every other page gets a topic list.
            if (page != moviePosition) {
                return createTopicPage(page);
            }
            return createMovieListPage(page);
        }

        @Override
        public void onPageChanged(int page) {
            updateCategoryLabels(page);
        }

        /**
         * Needs the category's topics to be non-null and to hold at least two entries, because the
         * first two thumbnails become the header images.
         */
        View createTopicPage(int page) {
            LinearLayout mLinearLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_mainlist_layout, null);
            final Category category = categories.get(page);
            final HomeListAdapter topListViewAdapter = new HomeListAdapter(context);

            topListViewAdapter.displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();

            List<String> imageUrlList = new ArrayList<String>();
            List<String> titleList = new ArrayList<String>();
            List<String> dateList = new ArrayList<String>();
            List<String> linkList = new ArrayList<String>();

            List<Topic> topics = category.topics;

            final PullToRefreshListView listView = (PullToRefreshListView) mLinearLayout.findViewById(R.id.HomelistView);

            // Splits the topics into parallel arrays in topic order, so index i of every array
            // describes the same topic.
            for (Topic topic : topics) {
                imageUrlList.add(topic.thumbnail);
                titleList.add(topic.title);
                dateList.add(topic.date);
                linkList.add(topic.link);
            }

            topListViewAdapter.imageUrls = imageUrlList.toArray(new String[0]);
            topListViewAdapter.titles = titleList.toArray(new String[0]);
            topListViewAdapter.dates = dateList.toArray(new String[0]);
            topListViewAdapter.sendUrls = linkList.toArray(new String[0]);

            topListViewAdapter.headLeftImageUrl = imageUrlList.get(0);
            topListViewAdapter.headRightImageUrl = imageUrlList.get(1);

            topListViewAdapter.inflater = LayoutInflater.from(context);

            listView.setAdapter(topListViewAdapter);
            // The category is stored on the list view as its tag so the click listener can read it
            // back from its parent argument.
            listView.getRefreshableView().setTag(category);

            listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position is lowered by one before the checks; the getView call below
                    // adds the one back to address the same list row.
                    position = position - 1;
                    ListView param = (ListView) parent;
                    Category data = (Category) param.getTag();

                    Log.d("aaa", "ss" + parent.getCount());
                    // The row whose shifted position equals getCount minus 3 acts as the load-more
                    // row, but only when the category already has at least 10 topics. For example,
                    // with getCount 13, a raw position of 11 becomes 10, which equals 13 - 3, so
                    // onDownload is called with the category id and name.
                    if (parent.getCount() - 3 == position && data.topics.size() >= 10) {
                        callback.onDownload(data.catId, data.catName);
                    } else {
                        // The link is read from the row's sendURL text view rather than from the
                        // adapter arrays.
                        TextView sendUrlTextView = (TextView) view.findViewById(R.id.sendURL);
                        callback.onUrlOpen(sendUrlTextView.getText().toString());
                        // Re-binds the clicked row view through the list's adapter at the
                        // unshifted position.
                        param.getAdapter().getView(position + 1, view, parent);
                    }
                }
            });

            listView.getRefreshableView().setOnItemLongClickListener(
                    new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // Returning true consumes the long press, so no click follows it.
                            return true;
                        }
                    });
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The refresh indicator is closed at once, before onReload runs, rather than
                    // when new data arrives.
                    refreshView.onRefreshComplete();
                    callback.onReload();
                }
            });

            return mLinearLayout;
        }

        /**
         * Built the same way as createTopicPage, plus descriptions from each topic's extra and a
         * click handler that has no position shift and no load-more row.
         */
        View createMovieListPage(int page) {
            LinearLayout mLinearLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_mainlist_layout, null);
            final Category category = categories.get(page);
            final MovieListAdapter topListViewAdapter = new MovieListAdapter(context);

            topListViewAdapter.displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();
            List<String> imageUrlList = new ArrayList<String>();
            List<String> titleList = new ArrayList<String>();
            List<String> dateList = new ArrayList<String>();
            List<String> linkList = new ArrayList<String>();
            List<String> descriptionList = new ArrayList<String>();
            List<Topic> topics = category.topics;

            final PullToRefreshListView listView = (PullToRefreshListView) mLinearLayout.findViewById(R.id.HomelistView);

            for (Topic topic : topics) {
                imageUrlList.add(topic.thumbnail);
                titleList.add(topic.title);
                dateList.add(topic.date);
                linkList.add(topic.link);
                descriptionList.add(topic.extra);
            }

            topListViewAdapter.imageUrls = imageUrlList.toArray(new String[0]);
            topListViewAdapter.titles = titleList.toArray(new String[0]);
            topListViewAdapter.dates = dateList.toArray(new String[0]);
            topListViewAdapter.sendUrls = linkList.toArray(new String[0]);
            topListViewAdapter.descriptions = descriptionList.toArray(new String[0]);

            // Like the topic page, this needs at least two topics for the two header images.
            topListViewAdapter.headLeftUrl = imageUrlList.get(0);
            topListViewAdapter.headRightUrl = imageUrlList.get(1);

            topListViewAdapter.inflater = LayoutInflater.from(context);
            listView.setAdapter(topListViewAdapter);

            listView.getRefreshableView().setTag(category);
            listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView sendUrlTextView = (TextView) view.findViewById(R.id.sendURL);
                    callback.onUrlOpen(sendUrlTextView.getText().toString());
                }
            });

            listView.getRefreshableView().setOnItemLongClickListener(
                    new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            return true;
                        }
                    });
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    refreshView.onRefreshComplete();
                    callback.onReload();
                }
            });
            return mLinearLayout;
        }
    }

    /**
     * The labels wrap around the ends: with 5 categories, centre 0 shows 4 and 1 beside it, and
     * centre 4 shows 3 and 0. centerPage must be a valid index and every catName must be non-null.
     */
    public void updateCategoryLabels(int centerPage) {
        TextView currentTextView = (TextView) findViewById(R.id.cattextView2);
        Category currentCategory = categories.get(centerPage);
        currentTextView.setText(currentCategory.catName.toString());

        TextView leftTextView = (TextView) findViewById(R.id.cattextView1);
        int leftPage = centerPage == 0 ? categories.size() - 1 : centerPage - 1;
        Category leftCategory = categories.get(leftPage);
        leftTextView.setText(leftCategory.catName.toString());

        TextView rightTextView = (TextView) findViewById(R.id.cattextView3);
        int rightPage = centerPage >= categories.size() - 1 ? 0 : centerPage + 1;
        Category rightCategory = categories.get(rightPage);
        rightTextView.setText(rightCategory.catName.toString());
    }

    public void setCategories(List<Category> categories) {
        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.home_head);
        this.categories = categories;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Counts the categories before the one named by the top literal; if none matches, the
        // count ends equal to categories.size().
        int topPosition = 0;
        for (Category category : this.categories) {
            if (category.catName.toString().equals("トップ")) {
                break;
            }
            topPosition++;
        }

        // moviePosition must be set before the pager is created, since getPageView compares
        // against it.
        moviePosition = 0;
        for (Category category : categories) {
            if (category.catName.toString().equals("スマボMOVIE")) {
                break;
            }
            moviePosition++;
        }

        // Removes any earlier pager, so a repeated call replaces the content instead of stacking
        // pagers.
        mLinearLayout.removeAllViews();

        // The pager gets one page per category and asks PageCallbacks for each page's view.
        InfiniteViewPager viewPager = new InfiniteViewPager(context, this.categories.size(), new PageCallbacks());
        viewPager.setCurrentItem(topPosition);
        // The labels are set here for the starting page as well.
        updateCategoryLabels(topPosition);
        mLinearLayout.addView(viewPager, layoutParams);
    }

    public void setCallback(MainActivity.HomeListener callback) {
        this.callback = callback;
    }
}
