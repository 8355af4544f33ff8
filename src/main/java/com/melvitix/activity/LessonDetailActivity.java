/*
 * Shows one lesson's details and lets the user like it, share it, read its HTML description or buy
 * it. onCreate looks up every view, hides the content container, and requests the lesson by the
 * intent's lesson ID together with the current user's email. onRequestSucceed stores the parsed
 * ModelLessonDetail in lessonDetail, fills the views and reveals the content. The click handlers
 * for like, share, detail and buy all read lessonDetail, so they depend on that load having
 * succeeded.
 */
package com.melvitix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolia.share.ShareCenter;
import com.lorrolia.xts.R;
import com.data.model.ModelLessonDetail;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.data.service.JSONUtil;
import com.melvitix.common.AsynchronizedImageLoader;
import com.melvitix.common.CommonFunc;
import com.melvitix.common.WebViewActivity;
import com.melvitix.data.CommonDataManager;
import com.melvitix.login.LoginActivity;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class LessonDetailActivity extends Activity implements DataRequest.onDataRequestCallBack,View.OnClickListener{
    /**
     * Intent extra key under which callers pass the lesson ID.
     */
    public static String LessonIDKey = "LessonID";

    private View content;

    private ImageView imageview;
    private TextView title;
    private TextView pricenow;
    private TextView priceold;
    private TextView time;
    private TextView organization;
    private TextView director;
    private TextView position;
    private TextView left;
    private TextView directorDetail;
    private ImageView like;

    /**
     * Null until onRequestSucceed; the like state here is also changed by the like/unlike
     * callbacks.
     */
    private ModelLessonDetail lessonDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lessondetail);

        findViewById(R.id.navback).setOnClickListener(this);
        findViewById(R.id.lesson).setOnClickListener(this);
        findViewById(R.id.btnbuy).setOnClickListener(this);
        findViewById(R.id.btnlike).setOnClickListener(this);
        findViewById(R.id.btnshare).setOnClickListener(this);

        content = findViewById(R.id.container);
        imageview = (ImageView)findViewById(R.id.imageview);
        title = (TextView)findViewById(R.id.title);
        pricenow =(TextView)findViewById(R.id.pricenew);
        priceold = (TextView)findViewById(R.id.priceold);
        // The strike-through flag marks the old price as struck out next to the current one.
        priceold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        time = (TextView)findViewById(R.id.time);
        organization = (TextView)findViewById(R.id.organization);
        director = (TextView)findViewById(R.id.director);
        position = (TextView)findViewById(R.id.position);
        left = (TextView)findViewById(R.id.left);
        directorDetail = (TextView)findViewById(R.id.directorsummary);
        like = (ImageView)findViewById(R.id.btnlike);

        // Stays hidden until the lesson data arrives, so a half-filled screen is never shown.
        content.setVisibility(View.GONE);

        String lessonID = getIntent().getStringExtra(LessonIDKey);
        // The current email is sent with the lesson ID, which lets the response carry that user's
        // like state.
        HttpPost post = DataService.lessonDetail(lessonID, CommonDataManager.getInstance().getCurEmail());
        new DataRequest().startLoadRequest(this,true,post);
    }
    /**
     * Picks the liked or not-liked background from lessonDetail.liked; it must run after each
     * change to that flag.
     */
    public  void  updateLikeBtnImage()
    {
        like.setBackgroundResource(lessonDetail.liked ? R.drawable.btnliked : R.drawable.btnlike);
    }
    @Override
    public void onRequestSucceed(boolean isRefresh, JSONObject obj)
    {
        lessonDetail = new ModelLessonDetail(JSONUtil.getJSONObject(obj,"data"));

        title.setText(lessonDetail.title);
        pricenow.setText("¥" + lessonDetail.priceNow);
        priceold.setText("¥" + lessonDetail.priceOld);

        time.setText(lessonDetail.time);
        organization.setText(lessonDetail.partnerName);
        director.setText(lessonDetail.directorName);
        position.setText(lessonDetail.cityName);
        left.setText(lessonDetail.timeLeft);
        directorDetail.setText(lessonDetail.directorSummary);

        updateLikeBtnImage();

        // Only the first image is shown, and the image view is left untouched when the list is
        // empty.
        if(lessonDetail.images.size() > 0)
        {
            AsynchronizedImageLoader loader = new AsynchronizedImageLoader(getCacheDir().getPath());
            loader.getImageByURL(lessonDetail.images.get(0),false,imageview);
        }

        content.setVisibility(View.VISIBLE);
    }
    @Override
    public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg)
    {
        CommonFunc.showToast(this,msg);
    }
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.navback:
                finish();
                break;
            case R.id.btnlike:
                // Liking requires a login; otherwise it opens the login screen, tagged with this
                // screen as the source.
                if(!CommonDataManager.getInstance().isLogined())
                {
                    Intent nextIntent = new Intent(this, LoginActivity.class);
                    nextIntent.putExtra(LoginActivity.LOGINSOURCE_KEY, LoginActivity.LOGINSOURCE_LESSONDETAIL);
                    startActivity(nextIntent);
                }
                else if(lessonDetail.liked)
                {
                    String email = CommonDataManager.getInstance().getCurEmail();
                    HttpPost post = DataService.deFollowLesson(email,lessonDetail.modelID);
                    new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack()
                    {
                        @Override
                        public void onRequestSucceed(boolean isRefresh, JSONObject obj)
                        {
                            CommonFunc.showToast(LessonDetailActivity.this,"取消收藏成功");
                            lessonDetail.liked = false;
                            updateLikeBtnImage();
                        }
                        @Override
                        public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg)
                        {
                            CommonFunc.showToast(LessonDetailActivity.this,msg);
                        }
                    },true,post);
                }
                else
                {
                    String email = CommonDataManager.getInstance().getCurEmail();
                    HttpPost post = DataService.followLesson(email,lessonDetail.modelID);
                    new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack()
                    {
                        @Override
                        public void onRequestSucceed(boolean isRefresh, JSONObject obj)
                        {
                            CommonFunc.showToast(LessonDetailActivity.this,"收藏成功");
                            lessonDetail.liked = true;
                            updateLikeBtnImage();
                        }
                        @Override
                        public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg)
                        {
                            CommonFunc.showToast(LessonDetailActivity.this,msg);
                        }
                    },true,post);
                }
                break;
            case R.id.btnshare:
                // Shares the lesson's title and URL through the share center.
                ShareCenter.showShareView(this,lessonDetail.title,lessonDetail.url);
                break;
            // Opens the lesson's HTML description in the web view activity in HTML mode.
            case R.id.lesson:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.KEY_WEBVIEW_TYPE, WebViewActivity.WEBVIEW_TYPE_HTML);
                intent.putExtra(WebViewActivity.KEY_TITLE, "课程详情");
                intent.putExtra(WebViewActivity.KEY_HTML, lessonDetail.detailHTML);
                startActivity(intent);
                break;
            case R.id.btnbuy:
                // Buying also requires a login and goes through the same login redirect as liking.
                if(!CommonDataManager.getInstance().isLogined())
                {
                    Intent nextIntent = new Intent(this, LoginActivity.class);
                    nextIntent.putExtra(LoginActivity.LOGINSOURCE_KEY, LoginActivity.LOGINSOURCE_LESSONDETAIL);
                    startActivity(nextIntent);
                }
                else
                {
                    String email = CommonDataManager.getInstance().getCurEmail();
                    // Creates an order for the user and lesson; on success the response's "msg"
                    // field is read as a URL and loaded in the web view in URL mode.
                    HttpPost post = DataService.createOrd(email,lessonDetail.modelID);
                    new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack()
                    {
                        @Override
                        public void onRequestSucceed(boolean isRefresh, JSONObject obj)
                        {
                            String url = JSONUtil.getString(obj,"msg");
                            Intent intent = new Intent(LessonDetailActivity.this, WebViewActivity.class);
                            intent.putExtra(WebViewActivity.KEY_WEBVIEW_TYPE, WebViewActivity.WEBVIEW_TYPE_URL);
                            intent.putExtra(WebViewActivity.KEY_TITLE, "购买");
                            intent.putExtra(WebViewActivity.KEY_URL, url);
                            startActivity(intent);
                        }
                        @Override
                        public void onRequestFailed(boolean isRefresh, int httpCode, int serverCode, String msg)
                        {
                            CommonFunc.showToast(LessonDetailActivity.this,msg);
                        }
                    },true,post);
                }
                break;
        }
    }
}
