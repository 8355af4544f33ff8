/*
 * Lists articles fetched by an AdapterArticle built with the value 11, showing only the title and
 * comment count in tablecell_video rows. onActivityCreated builds the adapter, triggers its first
 * refresh and then attaches it to the inherited listView. No item click listener is set, so rows
 * do not open a detail screen.
 */
package com.melvitix.best;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.AdapterArticle;
import com.data.model.ModelArticle;
import com.melvitix.root.BaseListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BestVideo extends BaseListFragment implements View.OnClickListener  {
	private SimpleAdapter dataAdapter;
	private List<Map<String,Object>> dataList;

	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Inside this anonymous adapter, dataList resolves to the adapter's own inherited list of
		// ModelArticle, not to the fragment field of the same name.
		adapter = new AdapterArticle(getActivity(),11){
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated only when none is given to recycle; both fields are set
				// again on each bind.
				if( convertView == null )
					convertView = mInflater.inflate(R.layout.tablecell_video, null);
				
				ModelArticle model=dataList.get(position);
				
				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView comment = (TextView) convertView.findViewById(R.id.comment);
				
				title.setText(model.title);
				comment.setText(model.commentNum+"评论");
				
				return convertView;
			}
			
		};
		
		adapter.triggerRefresh();
		listView.setAdapter(adapter);
	}
	
	/**
	 * Builds 20 maps locally: each title is the base text followed by the index, repeated five
	 * times (i = 4 gives it plus 4, five times). Each comment is a random count from 0 to 9999.
	 */
	private List<Map<String,Object>> getSimpleData()
	{
		List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
		
		String title="视频标题";
		Random rd=new Random();
		for (int i=0;i<20;i++)
		{
			Map<String,Object> item=new HashMap<String,Object>();
			String tt="";
			for (int t=5;t!=0;t--)
			{
				tt+=title+i;
			}
			item.put("title", tt);
			item.put("comment", rd.nextInt(10000)+"评论");
			data.add(item);
		}
		
		return data;
	}

	@Override
	public void onClick(View arg0) {
		int clickID=arg0.getId();
		switch(clickID)
		{
		case R.id.testbtn:
			{
				Map<String,Object> item=new HashMap<String,Object>();
				// The new item's text ends with the list size taken before the insert.
				item.put("title", "refrsh AfterAdd"+dataList.size());
				item.put("comment", "评论"+dataList.size());
				// The new item goes in at index 0, so it appears at the top of the list.
				dataList.add(0, item);
				dataAdapter.notifyDataSetChanged();
			}
			break;
			
		default:
			break;
		}
		
	}
}
