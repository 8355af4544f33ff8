/*
 * Shows one article's HTML body in a WebView and lets the user open its comment list, like or
 * unlike it, share it, and post a comment by pressing Enter. onCreate reads the article ID extra
 * and starts a detail request with the activity itself as callback; onRequestSucceed parses the
 * reply into articleDetail, which the like, share and comment handlers then read. Until that first
 * load succeeds, those handlers do nothing beyond the login redirect. Each like, unlike or comment
 * request gets its own anonymous callback that updates articleDetail and the UI on success and
 * shows the server message on failure.
 */
package com.melvitix.best;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolia.share.ShareCenter;
import com.lorrolia.xts.R;
import com.data.model.ModelArticleDetail;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.data.service.JSONUtil;
import com.melvitix.common.CommonFunc;
import com.melvitix.data.CommonDataManager;
import com.melvitix.login.LoginActivity;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class ArticleDetailActivity extends Activity implements DataRequest.onDataRequestCallBack,View.OnClickListener{
	
	/**
	 * Intent extra key under which callers pass the article ID; it is read in onCreate and again
	 * when opening the comment list.
	 */
	public static String ArticleIDKey="ArticleID";
	
	private WebView webview;
	private TextView comment;
	private EditText commentBox;
	private ImageView like;
	/**
	 * Stays null until the detail request succeeds, so every handler that reads its fields checks
	 * for null first.
	 */
	private ModelArticleDetail articleDetail=null;
	
	/**
	 * Time in ms of the last Enter key that dispatchKeyEvent acted on; repeats within one second
	 * of it are passed through without posting.
	 */
	private long lastLoadTime;//判断多次触发的键盘事件
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articledetail);
		this.findViewById(R.id.navback).setOnClickListener(this);
		this.findViewById(R.id.comment).setOnClickListener(this);
		this.findViewById(R.id.btnlike).setOnClickListener(this);
		this.findViewById(R.id.btnshare).setOnClickListener(this);
		
		webview=(WebView)this.findViewById(R.id.webview);
		comment=(TextView)this.findViewById(R.id.comment);
		commentBox=(EditText)this.findViewById(R.id.commentbox);
		like=(ImageView)this.findViewById(R.id.btnlike);
		
		String articleID=this.getIntent().getStringExtra(ArticleIDKey);
		// The request carries the current user's email alongside the ID, and passing this as
		// callback routes the reply to onRequestSucceed or onRequestFailed below.
		HttpPost post=DataService.articleDetail(articleID,CommonDataManager.getInstance().getCurEmail());
		DataRequest dr=new DataRequest();
		dr.startLoadRequest(this, true, post);
	}
	
	/**
	 * Mirrors articleDetail.liked onto the like button background; it needs a non-null
	 * articleDetail, so it is only called after a successful load or like/unlike reply.
	 */
	public void updateLikeBtnImage()
	{
		if(articleDetail.liked)
		{
			like.setBackgroundResource(R.drawable.btnliked);
		}
		else
		{
			like.setBackgroundResource(R.drawable.btnlike);
		}
	}

	@Override
	public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
		articleDetail=new ModelArticleDetail(obj);
		// Returning true after loading the URL in the same view keeps links tapped inside the
		// article in this WebView rather than handing them to another app.
		webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String urla) 
            {
                view.loadUrl(urla);
                return true;
            }
        });
		
		// The content field is HTML text from the server; the fixed base URL is what relative
		// links and images inside it resolve against.
		webview.loadDataWithBaseURL("http://www.site.example", articleDetail.content, "text/html",
				"utf-8", null); 
		updateLikeBtnImage();
		comment.setText(articleDetail.commentNum+"");
	}

	@Override
	public void onRequestFailed(boolean isRefresh, int httpCode,int serverCode, String msg) {
		CommonFunc.showToast(this, msg);
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId())
		{
		case R.id.navback:
			this.finish();
			break;
			
		// Uses the ID from the launching intent rather than articleDetail, so the comment list
		// opens even before the detail load finishes.
		case R.id.comment:
			{
				String articleID=this.getIntent().getStringExtra(ArticleIDKey);
				Intent nextIntent=new Intent(ArticleDetailActivity.this,CommentListActivity.class);
				nextIntent.putExtra(CommentListActivity.ArticleIDKey, articleID);
				startActivity(nextIntent);
			}
			break;
			
		case R.id.btnlike:
			{
				// A user who is not logged in goes to the login screen tagged with this screen as
				// source, and the like state is left as it was.
				if(!CommonDataManager.getInstance().isLogined())
				{
					Intent nextIntent=new Intent(ArticleDetailActivity.this,LoginActivity.class);
					nextIntent.putExtra(LoginActivity.LOGINSOURCE_KEY, LoginActivity.LOGINSOURCE_LESSONDETAIL);
					startActivity(nextIntent);
				}
				else if(articleDetail!=null)
				{
					if(articleDetail.liked)
					{
						String email=CommonDataManager.getInstance().getCurEmail();
						// Unliking sends likedID, the record ID returned when the like was made,
						// not the article's modelID.
						HttpPost post=DataService.articleDeFollow(articleDetail.likedID, email);
						new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack(){
	
							@Override
							public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
								CommonFunc.showToast(ArticleDetailActivity.this, "取消收藏成功");
								// The local flag flips only after the server confirms, so a failed
								// request leaves the button image unchanged.
								articleDetail.liked=false;
								updateLikeBtnImage();
							}
	
							@Override
							public void onRequestFailed(boolean isRefresh,
									int httpCode, int serverCode, String msg) {
								CommonFunc.showToast(ArticleDetailActivity.this, msg);
							}
							
						}, true, post);
					}
					else
					{
						String email=CommonDataManager.getInstance().getCurEmail();
						HttpPost post=DataService.articleFollow(articleDetail.modelID, email);
						new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack(){
	
							@Override
							public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
								CommonFunc.showToast(ArticleDetailActivity.this, "收藏成功");
								articleDetail.liked=true;
								// Keeps the new like record ID from the "likedid" field of the
								// reply so a later unlike in the branch above can send it.
								articleDetail.likedID=JSONUtil.getString(obj, "likedid");
								updateLikeBtnImage();
							}
	
							@Override
							public void onRequestFailed(boolean isRefresh,
									int httpCode, int serverCode, String msg) {
								CommonFunc.showToast(ArticleDetailActivity.this, msg);
							}
							
						}, true, post);
					}
				}
			}
			break;
			
		case R.id.btnshare:
			// Sharing needs the title and url of the loaded detail, so taps before the load
			// succeeds are ignored.
			if(articleDetail!=null)
				ShareCenter.showShareView(ArticleDetailActivity.this,articleDetail.title,articleDetail.url);
			break;
		}
	}
	
	/**
	 * Treats Enter as "send comment". Both the key-down and key-up events carry the Enter code, so
	 * the one-second window makes one press post once: down at 5000 ms sets lastLoadTime, up at
	 * 5080 ms gives 80 < 1000 and is passed on untouched.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		//判断是否evenKeyCode==ENTER键
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		{
			long curTime=System.currentTimeMillis();
			if(curTime-lastLoadTime<1000)
			{
				return super.dispatchKeyEvent(event);
			}
			lastLoadTime=curTime;
			
			if(!CommonDataManager.getInstance().isLogined())
			{
				Intent nextIntent=new Intent(ArticleDetailActivity.this,LoginActivity.class);
				nextIntent.putExtra(LoginActivity.LOGINSOURCE_KEY, LoginActivity.LOGINSOURCE_LESSONDETAIL);
				startActivity(nextIntent);
			}
			else if(articleDetail!=null)
			{
				String comment=this.commentBox.getText().toString();
				Log.d("comment",comment);
				// The article is identified by modelID and the box text is sent as typed.
				HttpPost post=DataService.articleComment(articleDetail.modelID, comment);
				new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack(){

					@Override
					public void onRequestSucceed(boolean isRefresh,
							JSONObject obj) {
						CommonFunc.showToast(ArticleDetailActivity.this, "评论成功");
						// The box is cleared only on success, so after a failure the text stays
						// for another try.
						commentBox.setText("");
					}

					@Override
					public void onRequestFailed(boolean isRefresh,
							int httpCode, int serverCode, String msg) {
						CommonFunc.showToast(ArticleDetailActivity.this, msg);
					}
					
				}, true, post);
			}
			
			// The keyboard is hidden after every accepted Enter, whether the user was sent to
			// login or a comment was posted.
			InputMethodManager imm=(InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentBox.getWindowToken(), 0);
			
		}
		
		// Both paths end in the default dispatch, so the Enter key still reaches the focused view.
		return super.dispatchKeyEvent(event);
	}
}
