/*
 * Binds parallel arrays of titles, image URLs and per-row flags to list rows that show a cover
 * image, a title, a cloud icon, an arrow and a delete button. The caller fills the public fields
 * (inflater, arrays, displayOptions, mode, editing) before the list asks for views. getCount
 * follows imageUrls, so every other array read for a row must be at least as long. getView reuses
 * rows through ViewHolder tags, sets icon visibility from editing and mode, hides the image, and
 * starts an asynchronous load on the shared ImageLoader; FadeInListener shows the image again when
 * the load completes.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ComicListAdapter extends BaseAdapter
{
    public String[] titles;
    public String[] imageUrls;

    public DisplayImageOptions displayOptions;
    /**
     * hasCloud, deletable and arrowVisible are read only while editing, and are indexed like
     * imageUrls.
     */
    public boolean[] hasCloud;
    public boolean[] deletable;
    public boolean[] arrowVisible;
    public boolean editing;
    /**
     * 0 picks the movielist row layout and, outside editing, shows the arrow only; any other value
     * picks maybolist and shows the delete button.
     */
    public int mode;

    public LayoutInflater inflater;
    private ImageLoadingListener loadingListener =  new FadeInListener();
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    @Override
    public int getCount()
    {
        return imageUrls.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the boxed position itself rather than a stored item.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated, and its child
        // views are looked up once and stored as its tag.
        if (convertView == null)
        {
            if( mode == 0)
                convertView = inflater.inflate(R.layout.movielist, parent, false);
            else
                convertView = inflater.inflate(R.layout.maybolist, parent, false);

            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.cloudView = (ImageView) convertView.findViewById(R.id.imageCloud);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.imageRightArrow);
            holder.deleteButton = (Button) convertView.findViewById(R.id.deletebutton);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        if (editing)
        {
            // For example, hasCloud true, deletable false and arrowVisible false give a
            // full-opacity image with the cloud icon, no delete button and no arrow; hasCloud
            // false dims the image to alpha 100 of 255 and hides the cloud.
            if (hasCloud[position])
            {
                holder.imageView.setAlpha(255);
                if (!deletable[position])
                {
                    holder.cloudView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.cloudView.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                holder.imageView.setAlpha(100);
                holder.cloudView.setVisibility(View.INVISIBLE);
            }

            if (deletable[position])
            {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }

            if (!arrowVisible[position])
            {
                holder.arrowView.setVisibility(View.INVISIBLE);
            }
            else
            {
                // A visible arrow takes precedence, so the delete button is hidden here even when
                // deletable made it visible above.
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if( mode !=0){
                holder.imageView.setAlpha(255);
                holder.cloudView.setVisibility(View.INVISIBLE);
                holder.arrowView.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            else {
                holder.imageView.setAlpha(255);
                holder.cloudView.setVisibility(View.INVISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
        }

        // 読み込み完了時にリスナーが表示に戻す
        holder.imageView.setVisibility(View.INVISIBLE);
        holder.titleView.setText(titles[position]);
        holder.imageView.setTag(imageUrls[position]);
        // The delete button's id is set to the row position, so the id identifies the row the
        // button belongs to.
        holder.deleteButton.setId(position);

        // The load is asynchronous, and FadeInListener makes the image visible only when a
        // non-null bitmap arrives, so a failed load leaves the image hidden.
        imageLoader.displayImage(imageUrls[position], holder.imageView, displayOptions, loadingListener);

        return convertView;
    }

    private static class FadeInListener extends SimpleImageLoadingListener
    {
        /**
         * The list is static, so all adapters share it: a URL fades in only on its first completed
         * load in the process, and later displays of it appear at once.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap)
        {
            if (loadedBitmap != null)
            {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 300);
                    loadedUrls.add(imageUri);
                }
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ViewHolder
    {
        public TextView titleView;
        public ImageView imageView;
        public ImageView cloudView;
        public ImageView arrowView;
        public Button deleteButton;
    }
}
