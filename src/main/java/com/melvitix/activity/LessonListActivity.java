/*
 * Full-screen lesson list for one category, with pull-to-refresh and load-more. onCreate reads the
 * category ID and name from the intent, shows the name as the title, and builds the list only when
 * the ID is non-empty. The activity is the RefreshListView's listener and forwards refresh,
 * load-more and has-more queries to the adapter. The adapter's request callbacks then report back
 * to the list that loading is done.
 */
package com.melvitix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.AdapterLesson;
import com.data.model.ModelLesson;
import com.torrelor.ui.RefreshListView;
import com.melvitix.common.AsynchronizedImageLoader;

import org.json.JSONObject;

public class LessonListActivity extends Activity implements RefreshListView.RefreshListener,View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Intent extra keys: the ID is what the adapter queries with, and the name is only used as the
     * title.
     */
    public static String CATEGORYID_KEY = "categoryid";
    public static String CATEGORY_KEY = "category";
    private RefreshListView listView;
    private AdapterLesson adapter;

    private TextView titleView;

    /**
     * Receives the category ID, despite the parameter name; it is passed to AdapterLesson as the
     * category to load.
     */
    private void initListView(String category)
    {
        //content
        RelativeLayout container = (RelativeLayout)findViewById(R.id.container);
        listView = new RefreshListView(this);
        RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        container.addView(listView,ly);

        listView.setOnRefreshListener(this);

        // Anonymous adapter that binds lesson cells and, after its base request handling, ends the
        // list's loading state.
        adapter = new AdapterLesson(this,category)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if(convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.tablecell_activity, null);
                }
                ModelLesson lesson = dataList.get(position);

                TextView title = (TextView)convertView.findViewById(R.id.title);
                TextView join = (TextView)convertView.findViewById(R.id.join);
                TextView price = (TextView)convertView.findViewById(R.id.price);
                ImageView imageview = (ImageView)convertView.findViewById(R.id.imageview);

                // Clears a recycled cell's picture before the asynchronous thumbnail load.
                imageview.setImageBitmap(null);
                title.setText(lesson.title);
                join.setText(lesson.join + "人已参与");
                price.setText("¥" + lesson.price);

                AsynchronizedImageLoader imgloader = new AsynchronizedImageLoader(activity.getCacheDir().getPath());
                imgloader.getImageByURL(lesson.thumbnail, false, imageview);

                return convertView;
            }
            @Override
            public void onRequestSucceed(boolean isRefresh, JSONObject obj)
            {
                super.onRequestSucceed(isRefresh, obj);
                // Runs after the base handler has updated the data, for both success and failure,
                // so the refresh or load-more indicator never stays stuck.
                LessonListActivity.this.listView.onLoadDataCompleted(isRefresh);
            }
            @Override
            public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg)
            {
                super.onRequestFailed(isRefresh, httpCode, serverCode, msg);
                LessonListActivity.this.listView.onLoadDataCompleted(isRefresh);
            }
        };
        listView.setAdapter(adapter);
        // Shows the loading state, then triggerRefresh starts the first request.
        listView.updateToLoadingState();
        listView.setBackgroundColor(0x00ffffff);
        listView.setDivider(new ColorDrawable(0x00000000));
        listView.setOnItemClickListener(this);
        adapter.triggerRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesston_category);

        String categoryID = getIntent().getStringExtra(CATEGORYID_KEY);
        String category = getIntent().getStringExtra(CATEGORY_KEY);

        titleView = (TextView)findViewById(R.id.navtitle);
        titleView.setText(category);
        findViewById(R.id.navback).setOnClickListener(this);
        // With an empty ID no list or adapter is built, and the screen shows only the title bar.
        if(categoryID.length() > 0) initListView(categoryID);
    }
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.navback:
                finish();
                break;
        }
    }
    /**
     * RefreshListener callbacks: a pull refresh reloads from the start, and load-more fetches the
     * next page.
     */
    @Override
    public void triggerRefresh()
    {
        adapter.triggerRefresh();
    }
    @Override
    public void triggerLoadmore()
    {
        adapter.startLoadMore();
    }
    @Override
    public boolean hasMoreData()
    {
        // The adapter's hasMore flag tells the list whether to offer loading more.
        return adapter.hasMore;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, LessonDetailActivity.class);
        // The list position is shifted by one before it indexes the adapter's dataList.
        intent.putExtra(LessonDetailActivity.LessonIDKey,adapter.dataList.get(position - 1).modelID);
        startActivity(intent);
    }
}
