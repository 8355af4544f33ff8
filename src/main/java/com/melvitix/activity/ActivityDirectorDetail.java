/*
 * Shows one director's detail screen: a header row with the director's picture, title and info,
 * followed by that director's lessons. onCreate builds a hidden ListView and posts one request
 * with the director ID from the intent. onRequestSucceed turns the response's "data" object into a
 * ModelDirectorDetail, and updateAdapter binds it and makes the list visible. Taps on a lesson row
 * open LessonDetailActivity. A tap on the header's director view opens a web view with the
 * director's HTML, read from the adapter's model, so it relies on the data having loaded.
 */
package com.melvitix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.model.ModelDirectorDetail;
import com.data.model.ModelLesson;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.data.service.JSONUtil;
import com.melvitix.common.AsynchronizedImageLoader;
import com.melvitix.common.CommonFunc;
import com.melvitix.common.WebViewActivity;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class ActivityDirectorDetail extends Activity implements DataRequest.onDataRequestCallBack,AdapterView.OnItemClickListener,View.OnClickListener
{
    /**
     * Intent extra keys callers use to pass the director's ID (sent to the server) and name (shown
     * as the screen title).
     */
    public static String DIRECTORID_KEY = "directorid";
    public static String DIRECTORNAME_KEY = "directorname";
    /**
     * Stays null until the first successful load; onItemClick and the director click read the
     * model through it.
     */
    private AdapterLessonDetail adapter;
    private ListView listview;

    private TextView titleview;

    /**
     * Adapter whose row 0 is a header built from the whole ModelDirectorDetail, and whose rows
     * 1..n map to lessonArray[0..n-1].
     */
    public class AdapterLessonDetail extends BaseAdapter
    {
        public LayoutInflater mInflater;
        public Activity ac;
        public ModelDirectorDetail model;

        public AdapterLessonDetail(Activity ac, ModelDirectorDetail model)
        {
            super();
            this.ac = ac;
            this.mInflater = LayoutInflater.from(ac);
            this.model = model;
        }
        @Override
        public int getViewTypeCount()
        {
            // Two view types keep the list's recycler from handing a header view to a lesson row,
            // or the other way round.
            return 2;
        }
        @Override
        public int getItemViewType(int position)
        {
            return position == 0? 0 : 1;
        }
        @Override
        public int getCount()
        {
            // One extra row for the header; for example, 3 lessons give a count of 4.
            return model.lessonArray.size() + 1;
        }
        @Override
        public Object getItem(int position)
        {
            // Row 0 returns the model itself; any other row returns the lesson one slot earlier,
            // so position 2 yields lessonArray.get(1).
            return position == 0? model : model.lessonArray.get(position -1);
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Views are inflated only when there is nothing to recycle; the per-type view counts
            // above guarantee that a recycled view matches the row's layout.
            if(convertView == null)
            {
                if(position == 0)
                {
                    convertView = mInflater.inflate(R.layout.layout_director_header, null);
                    // The header's click listener is attached once, at inflation, because a
                    // recycled header keeps it; the hosting Activity is cast to be the listener.
                    convertView.findViewById(R.id.director).setOnClickListener((View.OnClickListener) ac);
                }
                else convertView = mInflater.inflate(R.layout.tablecell_activity, null);
            }
            if(position == 0)
            {
                ImageView imageview = (ImageView)convertView.findViewById(R.id.imageview);
                TextView title = (TextView)convertView.findViewById(R.id.title);
                TextView content = (TextView)convertView.findViewById(R.id.content);

                title.setText(model.title);
                content.setText(model.info);
                // A new loader is created for each bind; it uses the app cache directory and fills
                // the ImageView asynchronously from the URL.
                AsynchronizedImageLoader imgloader = new AsynchronizedImageLoader(ac.getCacheDir().getPath());
                imgloader.getImageByURL(model.image, false, imageview);
            }
            else
            {
                ModelLesson lesson = model.lessonArray.get(position - 1);

                TextView title = (TextView)convertView.findViewById(R.id.title);
                TextView join = (TextView)convertView.findViewById(R.id.join);
                TextView price = (TextView)convertView.findViewById(R.id.price);
                ImageView imageview = (ImageView)convertView.findViewById(R.id.imageview);

                // Clears a recycled row's old picture so it doesn't show until the new thumbnail
                // arrives.
                imageview.setImageBitmap(null);
                title.setText(lesson.title);
                // Join count and price are shown with fixed label text around the raw model
                // values.
                join.setText(lesson.join + "人已参与");
                price.setText("¥" + lesson.price);

                AsynchronizedImageLoader imgloader = new AsynchronizedImageLoader(ac.getCacheDir().getPath());
                imgloader.getImageByURL(lesson.thumbnail, false, imageview);
            }
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesston_category);
        findViewById(R.id.navback).setOnClickListener(this);

        String directorID = getIntent().getStringExtra(DIRECTORID_KEY);
        String directorName = getIntent().getStringExtra(DIRECTORNAME_KEY);

        titleview = (TextView)findViewById(R.id.navtitle);
        titleview.setText(directorName);
        //content
        RelativeLayout container = (RelativeLayout)findViewById(R.id.container);
        // The list is created in code and added to the layout's container, and kept GONE so that
        // no empty list shows before the data arrives.
        listview = new ListView(this);
        RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        container.addView(listview,ly);
        listview.setVisibility(View.GONE);
        listview.setOnItemClickListener(this);

        // Fully transparent drawables remove both the pressed-row highlight and the dividers.
        listview.setSelector(new ColorDrawable(0x00000000));
        listview.setDivider(new ColorDrawable(0x00000000));

        HttpPost post = DataService.directorDetail(directorID);
        // The activity is the callback, so the response comes back to onRequestSucceed or
        // onRequestFailed.
        new DataRequest().startLoadRequest(this,true,post);
    }
    private void updateAdapter(ModelDirectorDetail model)
    {
        // A fresh adapter is created for each successful load rather than updating the old one.
        if(model != null)
        {
            adapter = new AdapterLessonDetail(this,model);
            listview.setAdapter(adapter);
            listview.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onRequestSucceed(boolean isRefresh, JSONObject obj)
    {
        // Only the response's "data" object is handed to the model constructor.
        ModelDirectorDetail model = new ModelDirectorDetail(JSONUtil.getJSONObject(obj,"data"));
        updateAdapter(model);
    }
    @Override
    public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg)
    {
        // On failure the list stays hidden, and only the server or client message is shown as a
        // toast.
        CommonFunc.showToast(this,msg);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is the header, so it is ignored here; lesson rows map to position - 1, as in
        // getItem.
        if(position > 0)
        {
            ModelLesson lesson = adapter.model.lessonArray.get(position - 1);
            Intent intent = new Intent(this, LessonDetailActivity.class);
            intent.putExtra(LessonDetailActivity.LessonIDKey,lesson.modelID);
            startActivity(intent);
        }
    }
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.navback:
                finish();
                break;
            // Header tap: opens the director's HTML, taken from the currently bound model, in the
            // shared web view activity in HTML mode.
            case R.id.director:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.KEY_WEBVIEW_TYPE, WebViewActivity.WEBVIEW_TYPE_HTML);
                intent.putExtra(WebViewActivity.KEY_TITLE, "导师介绍");
                intent.putExtra(WebViewActivity.KEY_HTML, adapter.model.detailHTML);
                startActivity(intent);
                break;
        }
    }
}
