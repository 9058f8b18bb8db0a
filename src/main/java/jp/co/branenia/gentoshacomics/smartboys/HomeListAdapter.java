/*
 * Backs the home list, which has three kinds of row drawn from four parallel arrays. Position 0 is
 * a header that shows entries 0 and 1 side by side, normal rows show entry position + 1, and with
 * at least ten entries a final 'more' row is added. The header and 'more' rows are inflated anew
 * each time and given id 99, so the reuse check for normal rows never takes them. Each entry's new
 * mark comes from HistoryDatabase.isUnread on its link and date. Images load through the shared
 * ImageLoader and fade in through a listener that keeps a static list of URLs already shown.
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

public class HomeListAdapter extends BaseAdapter {

    /**
     * Holds the views for either kind of row: a header fills the head* fields and a normal row
     * fills the rest.
     */
    private class HomeCellHolder
    {
		public ImageView headRightImage;
		public ImageView headLeftImage;
        public TextView headLeftTitle;
        public TextView headRightTitle;
        public TextView titleView;
        public ImageView imageView;
        public TextView dateView;
        public TextView sendUrlView;
        public TextView headLeftSendUrl;
        public TextView headRightSendUrl;
        public ImageView newMarkView;

        public ImageView headLeftNewMark;
        public ImageView headRightNewMark;
    }
    private Context context;
    public LayoutInflater inflater;

	public String headLeftImageUrl;
	public String headRightImageUrl;

    public String[] titles;
    public String[] imageUrls;
    public String[] dates;
    public String[] sendUrls;

    public DisplayImageOptions displayOptions;

    /**
     * Answers whether a link and date pair is unread, which decides whether each new mark is
     * shown.
     */
    private HistoryDatabase newMarkChecker;

    private ImageLoadingListener loadingListener = new HomeFadeInLoadingListener();
    protected ImageLoader imageLoader;

    public HomeListAdapter(Context context){

        this.context = context;
  
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this.context)
        .memoryCacheExtraOptions(480, 800)
        .threadPoolSize(10)
        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
        .memoryCacheSize(2 * 1024 * 1024)
        .discCacheSize(50 * 1024 * 1024)
        .discCacheFileCount(300)
        .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration);

        imageLoader = ImageLoader.getInstance();

        newMarkChecker = new HistoryDatabase(context);

    }

    @Override
    public int getCount() {
    	// Entries 0 and 1 share the header and normal rows start at entry 2, so n entries need n -
    	// 1 rows; from ten entries on, one more row is added for the 'more' cell. For example, 5
    	// entries give 4 rows (positions 0 to 3 cover entries 0 to 4), while 12 entries give 12
    	// rows, the last being the 'more' cell at position 11.
    	if (this.imageUrls.length < 10) {
    		return this.imageUrls.length - 1;
    	}
    	else {
    	    return this.imageUrls.length - 1 + 1;
    	}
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
    	HomeCellHolder holder;

    	if (position == 0) {

    		// The header ignores convertView and is always inflated anew, so a recycled normal row
    		// is never rebound as a header.
    		convertView = inflater.inflate(R.layout.homeheadcell, parent, false);

			holder = new HomeCellHolder();
			holder.headLeftImage = (ImageView) convertView.findViewById(R.id.imageHeadLeft);
			holder.headRightImage = (ImageView) convertView.findViewById(R.id.imageHeadRight);
			holder.headLeftTitle = (TextView) convertView.findViewById(R.id.textHeadLeft);
			holder.headRightTitle = (TextView) convertView.findViewById(R.id.textHeadRight);
            holder.headLeftSendUrl = (TextView) convertView.findViewById(R.id.sendURLl);
            holder.headRightSendUrl = (TextView) convertView.findViewById(R.id.sendURLr);
            holder.headLeftNewMark = (ImageView) convertView.findViewById(R.id.NewimageL);
            holder.headRightNewMark = (ImageView) convertView.findViewById(R.id.NewimageR);
			convertView.setTag(holder);
			// Id 99 marks a row that is not normal; the normal branch below checks it and inflates
			// a fresh view instead of casting this view's holder.
			convertView.setId(99);

			holder.headLeftTitle.setText(this.titles[0]);
			holder.headRightTitle.setText(this.titles[1]);
            holder.headLeftSendUrl.setText(this.sendUrls[0]);
            holder.headRightSendUrl.setText(this.sendUrls[1]);
            holder.headLeftImage.setTag(this.headLeftImageUrl);
            holder.headRightImage.setTag(this.headRightImageUrl);

            // NewMarkControl
            if (newMarkChecker.isUnread(this.sendUrls[0], this.dates[0]))
                holder.headLeftNewMark.setVisibility(View.VISIBLE);
            else
                holder.headLeftNewMark.setVisibility(View.GONE);

            if (newMarkChecker.isUnread(this.sendUrls[1], this.dates[1]))
                holder.headRightNewMark.setVisibility(View.VISIBLE);
            else
                holder.headRightNewMark.setVisibility(View.GONE);

            // Header images come from the separate headLeftImageUrl and headRightImageUrl fields,
            // not from imageUrls, and unlike normal rows they are not hidden before loading.
            imageLoader.displayImage(this.headLeftImageUrl, holder.headLeftImage, displayOptions, loadingListener);
            imageLoader.displayImage(this.headRightImageUrl, holder.headRightImage, displayOptions, loadingListener);

			return convertView;
    	}
    	else if (position == imageUrls.length - 1) {
    		//Last
    		convertView = inflater.inflate(R.layout.homelistcellmore, parent, false);
                // This row is reached only when getCount counted it, that is with ten or more
                // entries; like the header, it is never reused and carries id 99.
                convertView.setId(99);
    		return convertView;
        }
    	else {
    		//normal
            int listposition = position + 1 ;
    		// The entry index is position + 1 because the header used two entries, so position 1
    		// shows entry 2. A null view, or one with id 99 (header or 'more' row), gets a fresh
    		// normal layout, because its tag holds no normal-row views.
    		if (convertView == null || convertView.getId() == 99){
    			convertView = inflater.inflate(R.layout.homelistcell, parent, false);

    	        holder = new HomeCellHolder();
    	        holder.titleView = (TextView) convertView.findViewById(R.id.text);
    	        holder.imageView = (ImageView) convertView.findViewById(R.id.image);
    	        holder.dateView = (TextView) convertView.findViewById(R.id.DateText);
    	        holder.sendUrlView = (TextView) convertView.findViewById(R.id.sendURL);
    	        holder.newMarkView = (ImageView) convertView.findViewById(R.id.Newimage);

    	        convertView.setTag(holder);
    		} else {
                holder = (HomeCellHolder) convertView.getTag();
            }

            // NewMarkControl
            if (newMarkChecker.isUnread(this.sendUrls[listposition], this.dates[listposition]))
                holder.newMarkView.setVisibility(View.VISIBLE);
            else
                holder.newMarkView.setVisibility(View.GONE);
    		
    		// Hidden until the loading listener gets a bitmap, so a recycled row never flashes the
    		// previous row's image.
    		holder.imageView.setVisibility(View.INVISIBLE);
    		
    		holder.titleView.setText(titles[listposition]);
    		holder.dateView.setText(dates[listposition]);

    		holder.imageView.setTag(imageUrls[listposition]);
    		holder.sendUrlView.setText(sendUrls[listposition]);

			imageLoader.displayImage(imageUrls[listposition], holder.imageView, displayOptions, loadingListener);
            return convertView;
    	}
    }

    @Override
    public boolean isEnabled(int position) {
     
        // The header row is reported as disabled; every other row, including the 'more' row, is
        // enabled.
        if (position == 0) {
               
           return false;  //無効化
     
        }
         
           return true;
   }
    /**
     * Works like the category list's listener but has its own static URL list, so fade-in history
     * is kept apart from the category adapter's.
     */
    private static class HomeFadeInLoadingListener extends SimpleImageLoadingListener {
      
        static final List<String> shownUrls = Collections.synchronizedList(new LinkedList<String>());
  
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                if (!shownUrls.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 100);
                    shownUrls.add(imageUri);
                }
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
