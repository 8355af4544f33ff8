/*
 * Lists articles fetched by an AdapterArticle built with the value 8, showing title, content,
 * author and comment count in tablecell_bestqa rows, and opens ArticleDetailActivity for a tapped
 * row. onActivityCreated builds the adapter, attaches it to the inherited listView, shows the
 * loading state, registers the click listener and triggers the first refresh. The adapter's
 * success and failure callbacks both end the list's loading state.
 */
package com.melvitix.best;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.data.adapter.AdapterArticle;
import com.data.model.ModelArticle;
import com.melvitix.root.BaseListFragment;

import org.json.JSONObject;

public class BestQA extends BaseListFragment implements AdapterView.OnItemClickListener  {
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new AdapterArticle(this.getActivity(),8) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated only when there is none to recycle; each bind sets all
				// four text fields again.
				if( convertView == null )
					convertView = mInflater.inflate(R.layout.tablecell_bestqa, null);
				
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

			@Override
			public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
				super.onRequestSucceed(isRefresh, obj);
				// Called after the base adapter has handled the reply, passing isRefresh so the
				// list knows which kind of load finished.
				listView.onLoadDataCompleted(isRefresh);
			}

			@Override
			public void onRequestFailed(boolean isRefresh, int httpCode,
					int serverCode, String msg) {
				super.onRequestFailed(isRefresh, httpCode, serverCode, msg);
				// The failure path also ends the loading state.
				listView.onLoadDataCompleted(isRefresh);
			}
			
		};
		
		listView.setAdapter(adapter);
		listView.updateToLoadingState();
		listView.setOnItemClickListener(this);
		// The first load is requested only after the list is wired up.
		adapter.triggerRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
	{
		// Logs the raw tapped position before it is shifted.
		Log.d("onItemClicked", "arg2 "+arg2);
		AdapterArticle ad=(AdapterArticle) adapter;
		
		Intent intent=new Intent(BestQA.this.getActivity(),ArticleDetailActivity.class);
		// The tapped position minus one is the dataList index: position 1 opens entry 0.
		intent.putExtra(ArticleDetailActivity.ArticleIDKey, ad.dataList.get(arg2-1).modelID);
		BestQA.this.getActivity().startActivity(intent);
	}

}
