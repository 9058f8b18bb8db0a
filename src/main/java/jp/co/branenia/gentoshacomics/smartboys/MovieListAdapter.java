/*
 * Fills a movie list whose first row is a two-item header and whose other rows each show one item
 * with thumbnail, title, date, description and new badge. Items come from parallel public arrays
 * that the caller fills, along with inflater, displayOptions and the header image URLs, before the
 * list asks for rows. Entries 0 and 1 go to the header and entry n to row n-1. Images load through
 * the shared ImageLoader, and FadeInImageListener makes each thumbnail visible once its bitmap
 * arrives, fading it in only the first time a URL is seen.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MovieListAdapter extends BaseAdapter {
	
	public Context context;
	private ImageLoadingListener imageLoadingListener = new FadeInImageListener();

    /**
     * These parallel arrays are indexed by entry, and each must be at least as long as imageUrls
     * because getView reads the same index from all of them.
     */
    public String[] sendUrls;
    public String[] titles;
    public String[] descriptions;
    public String[] imageUrls;
    public String[] dates;
    
    /**
     * The header draws its two images from these URLs rather than from imageUrls.
     */
    public String headLeftUrl;
    public String headRightUrl;

    /**
     * The inflater is not set by the constructor, and neither are displayOptions or the arrays;
     * all must be assigned before getView runs.
     */
    public LayoutInflater inflater;
    protected ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;
    
    private HistoryDatabase newMarkChecker;

	public MovieListAdapter(Context context) {
		this.context = context;		

	        // This configures the process-wide ImageLoader singleton and keeps a reference to it:
	        // a 2 MB memory cache, a disc cache capped at 50 MB or 300 files, and 10 loader
	        // threads.
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context)
			.memoryCacheExtraOptions(480, 800)
			.threadPoolSize(10)
			.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
			.memoryCacheSize(2 * 1024 * 1024)
			.discCacheSize(50 * 1024 * 1024) // 50メガバイト
			.discCacheFileCount(300) // 最大300枚
			.build();
	        ImageLoader.getInstance().init(config);
	        imageLoader = ImageLoader.getInstance();
	        
	        newMarkChecker = new HistoryDatabase(this.context);
	}

	@Override
	public int getCount() {
		// Entries 0 and 1 share the header row, so n entries need n - 1 rows. For 5 entries the
		// count is 4, with row 0 as the header and rows 1 to 3 showing entries 2 to 4.
		return imageUrls.length - 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int itemNum = 0;
		
		// The header row is inflated fresh every time and convertView is ignored; id 99 marks it
		// so the other branch never reuses it as a normal row.
		if (position == itemNum) {
			// ヘッダー部分
				convertView = inflater.inflate(R.layout.homeheadcell, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.movieIconLeft = (ImageView) convertView.findViewById(R.id.imageMovieIconLeft);
				holder.movieIconLeft.setVisibility(View.VISIBLE);
				holder.movieIconRight = (ImageView) convertView.findViewById(R.id.imageMovieIconRight);
				holder.movieIconRight.setVisibility(View.VISIBLE);
				holder.newBadgeLeft = (ImageView) convertView.findViewById(R.id.NewimageL);
				holder.newBadgeRight = (ImageView) convertView.findViewById(R.id.NewimageR);
				holder.headLeftImage = (ImageView) convertView.findViewById(R.id.imageHeadLeft);
				holder.headRightImage = (ImageView) convertView.findViewById(R.id.imageHeadRight);
				holder.headLeftText = (TextView) convertView.findViewById(R.id.textHeadLeft);
				holder.headRightText = (TextView) convertView.findViewById(R.id.textHeadRight);
				holder.sendUrlLeft = (TextView) convertView.findViewById(R.id.sendURLl);
				holder.sendUrlRight = (TextView) convertView.findViewById(R.id.sendURLr);

				convertView.setTag(holder);
				convertView.setId(99);

				holder.headLeftText.setText(titles[0]);
				holder.headRightText.setText(titles[1]);
				holder.sendUrlLeft.setText(sendUrls[0]);
				holder.sendUrlRight.setText(sendUrls[1]);
				holder.headLeftImage.setTag(headLeftUrl);
				holder.headRightImage.setTag(headRightUrl);
				imageLoader.displayImage(headLeftUrl, holder.headLeftImage, displayOptions, imageLoadingListener);
				imageLoader.displayImage(headRightUrl, holder.headRightImage, displayOptions, imageLoadingListener);
				
				
				// Each header badge is shown only when HistoryDatabase reports that URL and date
				// as unread.
				if (newMarkChecker.isUnread(sendUrls[0], dates[0])) {
			    	holder.newBadgeLeft.setVisibility(ImageView.VISIBLE);
			    } else {
			    	holder.newBadgeLeft.setVisibility(ImageView.GONE);
			    }
			    if (newMarkChecker.isUnread(sendUrls[1], dates[1])) {
			    	holder.newBadgeRight.setVisibility(ImageView.VISIBLE);
			    } else {
			    	holder.newBadgeRight.setVisibility(ImageView.GONE);
			    }
			    
		} else {
			// This skips the extra entry the header used, so row 1 shows entry 2.
			int index = position + 1;
			
				// まずコンバートビューを初期化
				// ヘッダー以外のアイテム
				if (convertView == null || convertView.getId() == 99) {
					convertView = inflater.inflate(R.layout.movielistcell, parent, false);
					ViewHolder holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.text);
					holder.summary = (TextView) convertView.findViewById(R.id.TextViewEx);
					holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
					holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
					holder.date = (TextView) convertView.findViewById(R.id.DateText);
					holder.sendUrlText = (TextView) convertView.findViewById(R.id.sendURL);
					holder.newBadge = (ImageView) convertView.findViewById(R.id.Newimage);
					convertView.setTag(holder);

				}

				// holderにデータ設定
				ViewHolder holder = (ViewHolder) convertView.getTag();
			    if (newMarkChecker.isUnread(sendUrls[index], dates[index])) {
			    	holder.newBadge.setVisibility(ImageView.VISIBLE);
			    } else {
			    	holder.newBadge.setVisibility(ImageView.GONE);
			    }
				// The previous thumbnail of a recycled row stays hidden until the listener reports
				// the new bitmap.
				holder.thumbnail.setVisibility(ImageView.INVISIBLE);
				holder.title.setText(titles[index]);
				holder.date.setText(dates[index]);
				holder.thumbnail.setTag(imageUrls[index]);
				holder.sendUrlText.setText(sendUrls[index]);
				// Descriptions of 80 characters or more are cut to their first 80; one of exactly
				// 80 looks the same either way.
				if (descriptions[index].length() >= 80){
					holder.summary.setText(descriptions[index].substring(0, 80));
				} else {
					holder.summary.setText(descriptions[index]);
				}
				


				imageLoader.displayImage(imageUrls[index], holder.thumbnail, displayOptions, imageLoadingListener);
		}
		
		
		return convertView;
	}

	
	// ヘッダー行は選択不可
	@Override
	public boolean isEnabled(int position) {
		// Row 0, the header, is reported as disabled, so it cannot be selected.
		if (position != 0) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * The header and row layouts share this holder, and only the fields for the inflated layout
	 * are filled.
	 */
	private class ViewHolder {
		public TextView headRightText;
		public TextView headLeftText;
		public ImageView headLeftImage;
		public ImageView headRightImage;
		public TextView title;
		public TextView summary;
		public TextView date;
		public TextView sendUrlText;
		public ImageView thumbnail;
		public ImageView movieIconLeft;
		public ImageView movieIconRight;
		public ImageView newBadge;
		public ImageView newBadgeLeft;
		public ImageView newBadgeRight;
		public TextView sendUrlLeft;
		public TextView sendUrlRight;
	}
    /**
     * 画像描画向けのリスナー。
     * 一度表示したURLの画像にはFadeInのアニメーションを行わない。
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * The list is static, so the record of seen URLs is shared by every listener in the
         * process; the synchronized wrapper guards each single add or contains call.
         */
        static final List<String> loadedUrls = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(final String imageUri,
                final View view, final Bitmap loadedBitmap) {
            // A null bitmap leaves the view untouched, so a failed load keeps a list thumbnail
            // invisible.
            if (loadedBitmap != null) {
            	final ImageView imageView = (ImageView) view;
                // The first completion for a URL fades in over 100 ms and records the URL; later
                // loads of it appear at once.
                if (!loadedUrls.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 100);
                    loadedUrls.add(imageUri);
                }
                imageView.setVisibility(ImageView.VISIBLE);
            }
        }
    }

}
