/*
 * Loads lesson categories from the server and lists their titles, opening a lesson list for the
 * tapped category. onActivityCreated finds the views and starts the request; onRequestSucceed
 * builds dataList and swaps the loading view for the list; onItemClick reads dataList by position,
 * so clicks only work after a response has arrived.
 */
package com.melvitix.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorrolia.xts.R;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.data.service.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCategory  extends Fragment implements DataRequest.onDataRequestCallBack, AdapterView.OnItemClickListener {
    private ListView listView;
    private View loadingView;
    /**
     * Rows built by onRequestSucceed, each a map with "title" and "id" strings; list positions
     * index straight into it because no header views are added.
     */
    private List<Map<String, Object>> dataList;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are found here because getView() returns the layout from onCreateView, and
        // before the request starts because the success callback uses both fields.
        loadingView = getView().findViewById(R.id.loading);
        listView = (ListView)getView().findViewById(R.id.listview);

        HttpPost post = DataService.lessonCategory();
        new DataRequest().startLoadRequest(this, true, post);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_lesson_category, null);
    }

    @Override
    public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
        try {
            // Each element of the "data" array becomes one row; a missing "data" key throws
            // JSONException, which is caught below and leaves the loading view showing.
            JSONArray rawArray = obj.getJSONArray("data");
            List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
            for(int i = 0; i < rawArray.length(); i++)
            {
                JSONObject jsonObj = rawArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String,Object>();
                map.put("title", JSONUtil.getString(jsonObj, "title"));
                // The server's "categoryid" is stored under "id", which onItemClick reads back.
                map.put("id", JSONUtil.getString(jsonObj, "categoryid"));
                tempList.add(map);
            }

            dataList = tempList;
            // Only "title" is bound, to R.id.title; the "id" entry is kept for clicks.
            listView.setAdapter(new SimpleAdapter(getActivity(), dataList, R.layout.tablecell_lesson_category, new String[]{"title"}, new int[]{R.id.title}));
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setSelector(new ColorDrawable(0));
            listView.setOnItemClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode,
                                String msg) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Map<String, Object> dataMap = dataList.get(position);
        String catID = dataMap.get("id").toString();
        // The regex "[|]" matches a literal pipe, so "Math|Advanced" yields "Math", and a title
        // without a pipe is passed whole.
        String cate = dataMap.get("title").toString().split("[|]")[0];
        Intent intent = new Intent(getActivity(), LessonListActivity.class);
        intent.putExtra(LessonListActivity.CATEGORYID_KEY, catID);
        intent.putExtra(LessonListActivity.CATEGORY_KEY, cate);
        startActivity(intent);

    }
}
