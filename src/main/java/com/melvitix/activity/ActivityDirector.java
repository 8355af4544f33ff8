/*
 * Fetches all teachers from the server and shows them in a list split into sections by the
 * response's keys, with photos; a tap opens the detail screen for that teacher. onRequestSucceed
 * flattens the "data" object (key to array of teacher objects) into ModelDirector items tagged
 * with their key, sorts them with TeacherCompareter and hands them to an anonymous AdapterDirector
 * whose getView draws a section header on the first row of each key. onItemClick reads the same
 * adapter.dataList by position, so it relies on the adapter created once data has loaded.
 */
package com.melvitix.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.AdapterDirector;
import com.data.model.ModelDirector;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.data.service.JSONUtil;
import com.melvitix.common.AsynchronizedImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDirector extends Fragment implements DataRequest.onDataRequestCallBack, AdapterView.OnItemClickListener {
    private ListView listView;
    private View loadingView;
    private AdapterDirector adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found here, after onCreateView supplied the layout and before the request
        // starts, since the success callback uses both.
        loadingView = getView().findViewById(R.id.loading);
        listView = (ListView) getView().findViewById(R.id.listview);
        HttpPost post = DataService.allTeacher();
        new DataRequest().startLoadRequest(this, true, post);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_lesson_category, null);
    }

    @Override
    public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
        Log.d("result", obj.toString());

        try {
            JSONObject jsonObject = obj.getJSONObject("data");
            List<ModelDirector> tempList = new ArrayList<ModelDirector>();
            // The order in which keys come back does not matter, because the list is sorted by key
            // afterwards.
            Iterator<String> it = jsonObject.keys();
            while(it.hasNext())
            {
                String alpha = it.next();
                JSONArray rawArray = JSONUtil.getJSONArray(jsonObject, alpha);
                for(int i = 0; i < rawArray.length(); i++)
                {
                    JSONObject rawObj = rawArray.getJSONObject(i);
                    // Each teacher is paired with the key it was listed under, which drives
                    // sorting and the section headers.
                    ModelDirector tc = new ModelDirector(rawObj, alpha);
                    tempList.add(tc);
                }
            }

            TeacherCompareter comp = new TeacherCompareter();
            // Collections.sort is stable, so teachers sharing a key keep the order they had in
            // their array.
            Collections.sort(tempList, comp);

            adapter = new AdapterDirector(getActivity())
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Recycled row views are reused; a new one is inflated only when none is
                    // offered.
                    if(convertView == null)
                        convertView = mInflater.inflate(R.layout.tablecell_director, null);

                    ModelDirector teacher = dataList.get(position);
                    View header = convertView.findViewById(R.id.header);
                    View seprator = convertView.findViewById(R.id.separater);
                    TextView alpha = (TextView)convertView.findViewById(R.id.alpha);
                    ImageView imageview = (ImageView)convertView.findViewById(R.id.photo);
                    TextView title = (TextView)convertView.findViewById(R.id.title);

                    alpha.setText(teacher.alpha);
                    // Clearing the image first keeps a recycled row from showing the previous
                    // teacher's photo while the new one loads.
                    imageview.setImageBitmap(null);
                    title.setText(teacher.name);
                    // Rows after the first show header and separator only when the key differs
                    // from the row above, judged with endsWith: "B" after "B" hides them, "C"
                    // after "B" shows them.
                    if(position > 0)
                    {
                        ModelDirector preTeacher =  dataList.get(position-1);
                        int headerVisbility;
                        if(teacher.alpha.endsWith(preTeacher.alpha))
                            headerVisbility = View.GONE;
                        else
                            headerVisbility = View.VISIBLE;
                        header.setVisibility(headerVisbility);
                        seprator.setVisibility(headerVisbility);
                    }
                    else
                    {
                        // The first row always opens a section, so its header shows but no
                        // separator is drawn above it.
                        header.setVisibility(View.VISIBLE);
                        seprator.setVisibility(View.GONE);
                    }

                    // A new loader is made for each bound row, given the cache directory path
                    // obtained through getCacheDir().
                    new AsynchronizedImageLoader(ac.getCacheDir().getPath()).getImageByURL(teacher.image, true, imageview);

                    return convertView;
                }
            };
            // The adapter is filled with the sorted rows before it is attached, so the list sees
            // them on its first layout.
            adapter.dataList.addAll(tempList);
            listView.setAdapter(adapter);

            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setSelector(new ColorDrawable(0));
            listView.setDivider(new ColorDrawable(0));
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
        // Positions map straight to adapter.dataList indexes because the list has no header views.
        ModelDirector director = adapter.dataList.get(position);
        Intent intent = new Intent(getActivity(), ActivityDirectorDetail.class);
        intent.putExtra(ActivityDirectorDetail.DIRECTORID_KEY, director.modelID);
        intent.putExtra(ActivityDirectorDetail.DIRECTORNAME_KEY, director.name);
        getActivity().startActivity(intent);
    }

    /**
     * Orders teachers by key with String.compareTo, which compares UTF-16 char values, so "A"
     * sorts before "B" and "Z" before "a".
     */
    public class TeacherCompareter implements Comparator<ModelDirector>
    {

        @Override
        public int compare(ModelDirector tc0, ModelDirector tc1) {

            return tc0.alpha.compareTo(tc1.alpha);
        }

    }
}
