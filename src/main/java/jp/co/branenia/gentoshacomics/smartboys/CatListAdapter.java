/*
 * Backs a category list. Each row shows a thumbnail, title, date and link text, all read from four
 * parallel arrays at the same index. The owner must fill imageUrls, titles, dates, sendUrls,
 * inflater and displayOptions before the list asks for rows, and the row count comes from
 * imageUrls alone. Rows are recycled through a ViewHolder kept in the row's tag. Each image stays
 * hidden until the shared image loader delivers a bitmap, and the listener fades it in the first
 * time that URL is shown in the process.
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

public class CatListAdapter extends BaseAdapter {

	/**
	 * Caches the four child views of one inflated row, so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView dateView;
		public TextView sendUrlView;
	}
    public Context context;
    public LayoutInflater inflater;

	public String headLeftImageUrl;
	public String headRightImageUrl;

    public String[] titles;
    public String[] imageUrls;
    public String[] dates;
    public String[] sendUrls;

    public DisplayImageOptions displayOptions;

    /**
     * Each adapter gets its own listener, but the list of shown URLs it checks is static, so
     * fade-in history is shared by every adapter in the process.
     */
    private ImageLoadingListener loadingListener = new FadeInLoadingListener();
	protected ImageLoader imageLoader;


    public CatListAdapter(Context context) {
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

        // ImageLoader is a process-wide singleton, so this reference is the same instance every
        // other caller gets.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
    	// One row per image URL. For example, 5 URLs give 5 rows.
    	return imageUrls.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, not row data; cat_Layout gets a row's link from
        // that row's views instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        
    	// A null convertView means no row is available for reuse, so a new one is inflated and its
    	// holder is attached as the tag; otherwise the holder from the earlier inflation is
    	// reused.
    	if (convertView == null) {
            convertView = inflater.inflate(R.layout.homecatlistcell, parent, false);

            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.dateView = (TextView) convertView.findViewById(R.id.DateText);
            holder.sendUrlView = (TextView) convertView.findViewById(R.id.sendURL);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hidden first so a recycled row does not show the previous row's bitmap while the new one
        // loads; only the listener makes it visible again, and only when a bitmap arrives, so a
        // failed load leaves the slot blank.
        holder.imageView.setVisibility(View.INVISIBLE);
        
        holder.titleView.setText(titles[position]);
        holder.dateView.setText(dates[position]);

        holder.imageView.setTag(imageUrls[position]);
        // The row's link is kept as text in this view; the click handler in cat_Layout reads it
        // back by id to know which URL to open.
        holder.sendUrlView.setText(sendUrls[position]);

		imageLoader.displayImage(imageUrls[position], holder.imageView, displayOptions, loadingListener);
        return convertView; 
    }

    /**
     * Plays a 100 ms fade on the first successful load of each URL and shows later loads of the
     * same URL at once, for example when scrolling back to a row already seen.
     */
    private static class FadeInLoadingListener extends SimpleImageLoadingListener {
  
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
