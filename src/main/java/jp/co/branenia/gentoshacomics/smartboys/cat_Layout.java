/*
 * Shows one category: a title label and a list whose rows come from a list of Topic objects. A tap
 * on a row hands that row's link to the listener set through setUrlSelectListener. showCatalog
 * copies each topic's thumbnail, title, date and link into parallel arrays for a new
 * CatListAdapter and stores the topic list as the ListView's tag.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class cat_Layout extends LinearLayout{

    private MainActivity.HomeListener urlSelectListener;
    Context context;
	private List<Topic> comics;

    //layout呼び出し時に呼ばれる。
    public cat_Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
		// Only this constructor inflates cat_layout, and showCatalog finds its list and label by
		// id, so showCatalog needs a view built through this constructor.
		LayoutInflater.from(context).inflate(R.layout.cat_layout, this);

		this.context = context;
    }

    public cat_Layout(Context context) {
        super(context);
		this.context = context;

    }

	public void showCatalog(List<Topic> comics, String catName) {

        ListView listView = (ListView) this.findViewById(R.id.catlistView);

        TextView textCatName = (TextView)this.findViewById(R.id.catname);
        textCatName.setText(catName);

		this.comics = comics;
        // A new adapter is made on each call, so each call runs the image-loader setup in its
        // constructor again.
        CatListAdapter Adapter = new CatListAdapter(this.context);

        Adapter.displayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .build();

        List<String> image = new ArrayList<String>();
        List<String> text = new ArrayList<String>();
        List<String> date = new ArrayList<String>();
        List<String> sendurl = new ArrayList<String>();

        listView.setTag(comics);
        for (Topic comic : comics) {
        	image.add(comic.thumbnail);
        	text.add(comic.title);
        	date.add(comic.date);
        	sendurl.add(comic.link);
        }

        // Each array holds one entry per topic in list order. The adapter shows one row for each.
        Adapter.imageUrls = image.toArray(new String[0]);
        Adapter.titles = text.toArray(new String[0]);
        Adapter.dates = date.toArray(new String[0]);
        Adapter.sendUrls = sendurl.toArray(new String[0]);

        // Needs at least two topics; with fewer, get(1) throws IndexOutOfBoundsException.
        Adapter.headLeftImageUrl = image.get(0);
        Adapter.headRightImageUrl = image.get(1);

        Adapter.inflater = LayoutInflater.from(this.context);
        Adapter.context = this.context;

        listView.setAdapter(Adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       // ListView listView が クリックされたことに対するリスナーを登録
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView sendURL;
                sendURL = (TextView) view.findViewById(R.id.sendURL);
                // Reads the link back from the tapped row's sendURL text view;
                // setUrlSelectListener must be called before any tap, or this throws
                // NullPointerException.
                urlSelectListener.onUrlOpen(sendURL.getText().toString());
            }
        });
         
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
               @Override
               public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                   // Returning true consumes the long press, so nothing else reacts to it.
                   return true;
               }

        });
	}

    public void setUrlSelectListener(MainActivity.HomeListener listener) {
        this.urlSelectListener = listener;
    }

}
