/*
 * Makes a finite list of entries look like an endless pager. With two or more entries the adapter
 * reports Integer.MAX_VALUE pages, and toRealPosition folds each adapter position back to an entry
 * index with a modulo, so the PageViewProvider only ever sees entry indexes. The setCurrentItem
 * overrides shift entry indexes by centerOffset, a position near the middle of that range, so the
 * user can swipe far in either direction. Selections are recorded in currentPage and passed to the
 * provider only when scrolling stops.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class InfiniteViewPager extends ViewPager {
    /**
     * 各ページのViewを提供するInterface
     */
    public interface PageViewProvider {
        /**
         * エントリIndexに対応するページのViewを返す
         */
        public abstract View getPageView(int pagePosition);

        /**
         * スクロールが止まった時に表示中のエントリIndexを通知する
         * @param pagePosition
         *            data index
         */
        public abstract void onPageChanged(int pagePosition);
    }

    // アダプタカウント　とエントリカウント
    private int adapterCount;
    /**
     * This is the real entry count and the divisor in toRealPosition, so it must be non-zero
     * before any adapter position is converted.
     */
    private int pageCount;

    // 表示中のエントリIndex
    private int currentPage;

    // データ提供側
    private InfiniteViewPager.PageViewProvider viewProvider;

    // 先頭エントリに対応するアダプタ上のposition
    private int centerOffset;


    /**
     * コンストラクタ
     * エントリ数が2以上の時はアダプタ数を最大にしてループさせ、中央付近の先頭エントリを表示する
     */
    public InfiniteViewPager(Context context, int entryCount,
            InfiniteViewPager.PageViewProvider viewProvider) {
        super(context);

        if (context == null) {
            throw new RuntimeException("ゴルァ");
        }
        if (viewProvider == null) {
            throw new RuntimeException("ゴルァ");
        }

        this.pageCount = entryCount;
        // With zero entries, no adapter or listener is set and viewProvider stays null.
        if (this.pageCount == 0) {
            return;
        }
        if (this.pageCount == 1) {
            adapterCount = 1;
        } else {
            adapterCount = Integer.MAX_VALUE;
        }
        this.viewProvider = viewProvider;
        setAdapter(new LoopPagerAdapter());
        setOnPageChangeListener(new PageChangeListener());
        // Half the int range is rounded down to a multiple of pageCount, so centerOffset maps to
        // entry 0. For 3 entries, 2147483647 / 3 / 2 = 357913941, times 3 gives 1073741823, and
        // 1073741823 % 3 = 0.
        this.centerOffset = ((Integer.MAX_VALUE / this.pageCount / 2) * this.pageCount);

        // This must run after centerOffset is set; -1 takes the negative branch and lands on entry
        // 0.
        setCurrentItem(-1, false);

    }

    // アダプタ上のpositionをエントリIndexに
    private int toRealPosition(int position) {
        // Positions are non-negative, so the result lies in 0..pageCount-1. With 3 entries,
        // 1073741827 gives 1.
        return position % this.pageCount;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Entry index item goes to centerOffset + item, and any negative item falls back to entry
        // 0.
        int itemPos = item;
        if (item < 0) { // in case
            itemPos = centerOffset;
        } else {
            itemPos = centerOffset + item;
        }
        super.setCurrentItem(itemPos, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        int itemPos = item;
        if (item < 0) { // in case
            itemPos = centerOffset;
        } else {
            itemPos = centerOffset + item;
        }
        super.setCurrentItem(itemPos);
    }

    /**
     * ページのViewはPageViewProviderから取得する
     */
    private class LoopPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return adapterCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same entry is requested again for other adapter positions as swiping continues.
            View pageView = viewProvider.getPageView(toRealPosition(position));

            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {            
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

    }

    /**
     * ページ選択時に表示中のエントリIndexを保持し、スクロール停止時に通知する
     */
    private class PageChangeListener implements
            ViewPager.OnPageChangeListener {
        
        @Override
        public void onPageSelected(int position) {
            // This only records the entry; the provider is told in onPageScrollStateChanged.
            currentPage = toRealPosition(position);
        }

        @Override
        public void onPageScrolled(int position, float offset, int pixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The entry is reported once scrolling settles rather than on every selection.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // スクロール停止
                viewProvider.onPageChanged(currentPage);
                
            }
        }
    }


}
