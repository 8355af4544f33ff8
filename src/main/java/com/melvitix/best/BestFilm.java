/*
 * Lists articles fetched by an AdapterArticle built with the value 10, filling each tablecell_book
 * row with title, content, author and comment count. onActivityCreated builds the adapter,
 * attaches it to the inherited listView and triggers the first refresh. This fragment sets no item
 * click listener, so rows do not open a detail screen.
 */
package com.melvitix.best;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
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

public class BestFilm extends BaseListFragment {
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new AdapterArticle(getActivity(),10){
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused; a new one is inflated only when convertView is null,
				// and all four fields are set again on each bind.
				if( convertView == null )
					convertView = mInflater.inflate(R.layout.tablecell_book, null);
				
				ModelArticle model=dataList.get(position);
				
				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView content = (TextView) convertView.findViewById(R.id.content);
				TextView from = (TextView) convertView.findViewById(R.id.from);
				TextView comment = (TextView) convertView.findViewById(R.id.comment);
				
				title.setText(model.title);
				content.setText(model.content);
				from.setText("发布者："+model.author);
				comment.setText(" "+model.commentNum+"评论");
				
				return convertView;
			}
			
		};
		
		listView.setAdapter(adapter);
		// The refresh is triggered after the adapter is attached to the list.
		adapter.triggerRefresh();
	}
	
	/**
	 * Builds 20 maps locally. For index i, the title and content are the base text followed by i,
	 * repeated five times, so i = 3 gives the title text plus 3, five times over. The comment
	 * count is a random number from 0 to 9999.
	 */
	private List<Map<String,Object>> getSimpleData()
	{
		List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
		
		String title="电影标题";
		String content="电影内容";
		Random rd=new Random();
		for (int i=0;i<20;i++)
		{
			Map<String,Object> item=new HashMap<String,Object>();
			String tt="";
			String cc="";
			for (int t=5;t!=0;t--)
			{
				tt+=title+i;
				cc+=content+i;
			}
			item.put("title", tt);
			item.put("content", cc);
			item.put("from", "发布者：示例"+i);
			item.put("comment", rd.nextInt(10000)+"评论");
			data.add(item);
		}
		
		return data;
	}
	
}
