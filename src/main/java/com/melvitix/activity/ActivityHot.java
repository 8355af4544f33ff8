/*
 * Fragment tab that lists lessons through the shared AdapterLesson and the list view from
 * BaseListFragment. In onActivityCreated it swaps in an anonymous AdapterLesson that binds lesson
 * rows, puts the list into its loading state, and triggers the first refresh. The adapter's
 * request callbacks run the base handling, then tell the list that loading is done for refresh or
 * load-more. A row tap opens LessonDetailActivity for the tapped lesson.
 */
package com.melvitix.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.AdapterLesson;
import com.data.model.ModelLesson;
import com.melvitix.common.AsynchronizedImageLoader;
import com.melvitix.root.BaseListFragment;

import org.json.JSONObject;

public class ActivityHot extends BaseListFragment implements AdapterView.OnItemClickListener
{

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A null category is passed, so this list is not tied to a category ID, unlike
        // LessonListActivity.
        adapter = new AdapterLesson(getActivity(),null)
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

                // Clears the recycled row's picture before the thumbnail loads asynchronously.
                imageview.setImageBitmap(null);
                title.setText(lesson.title);
                join.setText(lesson.join + "人已参与");
                price.setText("¥" + lesson.price);

                AsynchronizedImageLoader imgloader = new AsynchronizedImageLoader(activity.getCacheDir().getPath());
                imgloader.getImageByURL(lesson.thumbnail,false,imageview);

                return convertView;
            }
            @Override
            public void onRequestSucceed(boolean isRefresh, JSONObject obj)
            {
                // The base handler updates the adapter's data first; then the list leaves its
                // loading state whether the request succeeded or failed.
                super.onRequestSucceed(isRefresh, obj);
                ActivityHot.this.listView.onLoadDataCompleted(isRefresh);
            }
            @Override
            public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg)
            {
                super.onRequestFailed(isRefresh, httpCode, serverCode, msg);
                ActivityHot.this.listView.onLoadDataCompleted(isRefresh);
            }
        };
        listView.setDivider(new ColorDrawable(0x00000000));
        listView.setAdapter(adapter);
        // The loading state is set before triggerRefresh starts the request.
        listView.updateToLoadingState();
        listView.setOnItemClickListener(this);
        adapter.triggerRefresh();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        AdapterLesson ad = (AdapterLesson)adapter;
        Intent intent = new Intent(getActivity(), LessonDetailActivity.class);
        // The list position is shifted by one before it indexes dataList.
        intent.putExtra(LessonDetailActivity.LessonIDKey,ad.dataList.get(position - 1).modelID);
        getActivity().startActivity(intent);
    }
}
