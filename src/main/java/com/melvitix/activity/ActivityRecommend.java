/*
 * Fragment tab filled with generated sample rows through a SimpleAdapter instead of server data.
 * getSimpleData builds 100 maps whose keys match the three TextViews of the lesson cell layout.
 */
package com.melvitix.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.SimpleAdapter;

import com.lorrolia.xts.R;
import com.melvitix.root.BaseListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ActivityRecommend extends BaseListFragment implements View.OnClickListener
{
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The "from" keys and "to" view IDs pair up in order: title, join, price.
        SimpleAdapter ad = new SimpleAdapter(getActivity(),getSimpleData(),R.layout.tablecell_activity,
                              new String[]{"title","join","price"},
                              new int[]{R.id.title,R.id.join,R.id.price});
        listView.setAdapter(ad);
    }
    private List<Map<String, Object>> getSimpleData()
    {
        List<Map<String ,Object>> data = new ArrayList<Map<String, Object>>();
        String name = "活动标题";
        Random rd = new Random();
        for(int i = 0; i< 100; i++)
        {
            Map<String ,Object> map = new HashMap<String, Object>();
            String tmp = "";
            // Repeats the base text plus the row index five times; for row 3 the title is that
            // text followed by "3", written five times in a row.
            for(int t =5; t!=0;t--)tmp += name + i;

            map.put("title",tmp);
            // Random join count in 0..999 and price in 0..9999, each formatted with its label
            // text.
            map.put("join",rd.nextInt(1000) + "人已参与");
            map.put("price","¥" + rd.nextInt(10000));

            data.add(map);
        }
        return data;
    }

    @Override
    public void onClick(View view)
    {
        view.getId();
    }
}
