/*
 * Extends ListView with pull-to-refresh and load-more. A header row at position 0 stays hidden
 * until the user drags; onTouchEvent stretches its top padding by a third of the finger's travel,
 * and onScroll and ACTION_UP compare the header's bottom with mLoadingHeight to choose the header
 * state. On release a background thread posts messages to mHandler that shrink the padding step by
 * step, then either trigger the listener's refresh or just hide the header. The isLoading flag is
 * shared by refresh and load-more, so neither trigger fires while it is set, and
 * onLoadDataCompleted must be called when data arrives to clear it and reset the header.
 */
package com.torrelor.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrolia.xts.R;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener, View.OnTouchListener{

    private LinearLayout mHeaderLinearLayout = null;
    private TextView mHeaderTextView = null;
    private ImageView mHeaderPullDownImageView = null;
    private ImageView mHeaderReleaseDownImageView = null;
    private ProgressBar mHeaderProgressBar = null;
    private boolean isLoading = false; // 标示是否处于刷新加载数据状态

    private int mCurrentScrollState; //标记当前listview滚动状态
    private float mDownY; //单击的位置Y
    private float mMoveY; //移动时的位置Y
    /**
     * Set in init to the header's measured height plus 50 px; a header bottom beyond it means the
     * pull is far enough to refresh.
     */
    private float mLoadingHeight; //刷新头中loading_layout的高度


    private int mHeaderState = HEADER_STATE_NORMAL; //下拉刷新headerview的当前状态
    private static final int HEADER_STATE_NORMAL = 0; //正常状态
    private static final int HEADER_STATE_OVERPULL = 1; //下拉超过指定距离，等待释放手指状态
    private static final int HEADER_STATE_LOADING = 2; //下拉刷新正在加载数据状态

    private static final int REFRESH_TRIGGER = 1; //触发下拉刷新机制
    private static final int REFRESH_DONE = 3;	//刷新完成，listview返回初始位置
    private static final int REFRESH_RETURN = 2; //释放手指，下拉刷新headerview返回
    private static final int REFRESH_BACKING = 0; //下拉刷新正在回弹过程中


    /**
     * Receives the refresh and load-more triggers; while it is null, neither trigger fires.
     */
    private RefreshListener mRefreshListener = null;

    /**
     * 创建Handler
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case REFRESH_TRIGGER:
                    // The flag set here stays set until REFRESH_DONE, blocking load-more as well.
                    if(mRefreshListener != null && !isLoading)
                    {
                        isLoading = true;
                        mRefreshListener.triggerRefresh();
                    }
                    break;

                case REFRESH_BACKING:
                    // Each step keeps three quarters of the top padding, truncated: 100 becomes
                    // 75, then 56, 42, 31 and so on until the background loop sees 1 or less; 1
                    // becomes 0.
                    int padingTop = (int)(mHeaderLinearLayout.getPaddingTop()*0.75);
                    mHeaderLinearLayout.setPadding(mHeaderLinearLayout.getPaddingLeft(),
                            padingTop,
                            mHeaderLinearLayout.getPaddingRight(),
                            mHeaderLinearLayout.getPaddingBottom());
                    break;
                case REFRESH_RETURN:
                    mHeaderLinearLayout.setPadding(mHeaderLinearLayout.getPaddingLeft(),
                            0,
                            mHeaderLinearLayout.getPaddingRight(),
                            mHeaderLinearLayout.getPaddingBottom());
                    // Position 1 is the first data row, so selecting it scrolls the header out of
                    // view.
                    setSelection(1);
                    mHeaderLinearLayout.setVisibility(View.GONE);
                    break;

                case REFRESH_DONE:
                    isLoading = false;
                    updateHeaderViewState(HEADER_STATE_NORMAL); //还原HeaderView状态
                    // msg.obj carries the boxed boolean passed to onLoadDataCompleted.
                    boolean isRefresh = (Boolean)msg.obj;
                    if(isRefresh)
                        setSelection(1); //放到首行
                    mHeaderLinearLayout.setVisibility(View.GONE);

                    Log.d("refresh view", "handler handle refresh done");
                    break;

            }
        }
    };

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnRefreshListener(RefreshListener refreshListener){
        mRefreshListener = refreshListener;
    }

    /**
     * Marks a load as running, blocking both pull refresh and load-more until onLoadDataCompleted
     * clears the flag; mHeaderState is set directly, so the header's text and icons are not
     * changed here.
     */
    public void updateToLoadingState(){
        isLoading = true;
        mHeaderState = HEADER_STATE_LOADING;
        mHeaderLinearLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Implemented by the list's owner: triggerRefresh runs after a pull released past the
     * threshold, triggerLoadmore near the end of the list, and hasMoreData is checked before each
     * load-more.
     */
    public interface RefreshListener{

        public void triggerRefresh(); //触发刷新数据
        public void triggerLoadmore();//触发加载更多数据
        public boolean hasMoreData(); //是否有更多历史数据
    }

    void init(Context context){

        //去除默认的点击selector
        setSelector(new ColorDrawable(0));

        mHeaderLinearLayout = (LinearLayout)LayoutInflater.from(context).
                inflate(R.layout.refresh_list_header, null);

        mHeaderLinearLayout.setVisibility(View.GONE);
        addHeaderView(mHeaderLinearLayout); //添加头部refresh view 让其滚动
        mHeaderTextView = (TextView)findViewById(R.id.refresh_text_drap);

        mHeaderPullDownImageView = (ImageView)findViewById(R.id.refresh_arrowdown);
        mHeaderReleaseDownImageView = (ImageView)findViewById(R.id.refresh_arrowup);
        mHeaderProgressBar = (ProgressBar)findViewById(R.id.refresh_progressbar);
        setOnScrollListener(this);
        // Position 1 is the first data row, so the hidden header starts scrolled away.
        setSelection(1);

        // The header has not been laid out yet, so it is measured by hand to learn its height for
        // the refresh threshold.
        measureView(mHeaderLinearLayout);
        mLoadingHeight = mHeaderLinearLayout.getMeasuredHeight() + 50;
        mHeaderLinearLayout.setPadding(mHeaderLinearLayout.getPaddingLeft(),
                0,
                mHeaderLinearLayout.getPaddingRight(),
                mHeaderLinearLayout.getPaddingBottom());

    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; match_parent or wrap_content (non-positive
        // values) is measured unconstrained so the header reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Shows the progress bar, down arrow or up arrow to match the state and sets its hint text;
     * any other value changes nothing.
     */
    public void updateHeaderViewState(int state) {
        switch(state){
            case HEADER_STATE_NORMAL:
                mHeaderState = state;
                mHeaderProgressBar.setVisibility(View.GONE);
                mHeaderPullDownImageView.setVisibility(View.VISIBLE);
                mHeaderReleaseDownImageView.setVisibility(View.GONE);
                mHeaderTextView.setText("下拉可以刷新");
                break;

            case HEADER_STATE_OVERPULL:
                mHeaderState = state;
                mHeaderProgressBar.setVisibility(View.GONE);
                mHeaderPullDownImageView.setVisibility(View.GONE);
                mHeaderReleaseDownImageView.setVisibility(View.VISIBLE);
                mHeaderTextView.setText("松手刷新");
                break;

            case HEADER_STATE_LOADING:
                mHeaderState = state;
                mHeaderProgressBar.setVisibility(View.VISIBLE);
                mHeaderPullDownImageView.setVisibility(View.GONE);
                mHeaderReleaseDownImageView.setVisibility(View.GONE);
                mHeaderTextView.setText("正在刷新...");
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Header states are only updated while the header row is at the top and no refresh is
        // under way.
        if(mHeaderState != HEADER_STATE_LOADING && firstVisibleItem == 0){
            if(mCurrentScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
            {
                if(firstVisibleItem == 0)
                {
                    // While the finger drags, a header bottom from 0 up to below mLoadingHeight
                    // keeps the normal hint and anything else shows the release hint: with
                    // mLoadingHeight 150, a bottom of 120 stays normal and 160 asks for release.
                    if(mHeaderLinearLayout.getBottom() >= 0 && mHeaderLinearLayout.getBottom() < mLoadingHeight) //正常状态
                    {
                        updateHeaderViewState(HEADER_STATE_NORMAL);
                    }
                    else
                    {
                        updateHeaderViewState(HEADER_STATE_OVERPULL);
                    }
                }

            }
            else if(mCurrentScrollState == OnScrollListener.SCROLL_STATE_FLING && mHeaderState == HEADER_STATE_NORMAL)
            {
                // A fling that reaches the top without an over-pull snaps back to the first data
                // row so the header stays hidden.
                setSelection(1);
            }

        }else{
            // Load-more fires when the visible rows come within five of the end: with 20 items,
            // first visible 12 and 4 visible, 16 > 15 triggers it; hasMoreData and isLoading keep
            // it from firing on every scroll frame.
            if(mRefreshListener != null && mRefreshListener.hasMoreData() && !isLoading
                    &&firstVisibleItem + visibleItemCount > totalItemCount - 5){
                isLoading = true;
                mRefreshListener.triggerLoadmore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Kept so onScroll can tell a finger drag from a fling.
        mCurrentScrollState = scrollState;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Start of the drag; ACTION_MOVE measures travel from here.
                mDownY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:

                if(mHeaderState != HEADER_STATE_LOADING){
                    // A release beyond the threshold commits to loading, but the refresh itself is
                    // triggered only after the spring-back ends.
                    if(mHeaderLinearLayout.getBottom() > mLoadingHeight){
                        updateHeaderViewState(HEADER_STATE_LOADING);

                    }else{
                        updateHeaderViewState(HEADER_STATE_NORMAL);
                    }


                }
                if(getFirstVisiblePosition() < 1)//不用每次up事件中都发生
                {
                    // The spring-back thread posts a shrink step every 10 ms; only the handler
                    // changes the padding, and the loop stops once it is 1 or less. A header
                    // dragged upward has non-positive padding, so the loop is skipped and only the
                    // final message is sent.
                    new Thread(){
                        public void run(){
                            Message msg;
                            while(mHeaderLinearLayout.getPaddingTop() > 1){
                                msg = mHandler.obtainMessage();
                                msg.what = REFRESH_BACKING;
                                mHandler.sendMessage(msg);
                                try {
                                    sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            msg = mHandler.obtainMessage();
                            // mHeaderState was decided above, before the thread started, and picks
                            // between starting a refresh and simply hiding the header.
                            if(mHeaderState == HEADER_STATE_LOADING)
                                msg.what = REFRESH_TRIGGER; //触发了刷新事件
                            else
                                msg.what = REFRESH_RETURN; //单纯的回弹
                            mHandler.sendMessage(msg);

                        }
                    }.start();

                }
                else //列表不在顶部：还原拖动时改变的header高度
                {
                    mHeaderLinearLayout.setPadding(mHeaderLinearLayout.getPaddingLeft(),
                            0,
                            mHeaderLinearLayout.getPaddingRight(),
                            mHeaderLinearLayout.getPaddingBottom());
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if(mHeaderLinearLayout.getVisibility() == View.GONE){
                    mHeaderLinearLayout.setVisibility(View.VISIBLE);
                }

                mMoveY = ev.getY();
                // Top padding follows a third of the travel since ACTION_DOWN, damping the pull:
                // dragging 300 px down gives 100 px, and dragging up gives negative padding.
                mHeaderLinearLayout.setPadding(mHeaderLinearLayout.getPaddingLeft(),
                        (int) ((mMoveY - mDownY)/3.0F),
                        mHeaderLinearLayout.getPaddingRight(),
                        mHeaderLinearLayout.getPaddingBottom());
                break;
        }

        // The ListView's own handling still runs, so scrolling and item clicks keep working
        // alongside the pull.
        return super.onTouchEvent(ev);
    }


    /**
     * 加载数据完毕，发出消息给handler进行View的更新
     */
    public void onLoadDataCompleted(boolean isRefresh){

        // Safe to call from any thread because the view work is posted to mHandler; isRefresh
        // decides whether the list jumps back to the first data row.
        Message msg = mHandler.obtainMessage();
        msg.what = REFRESH_DONE;
        msg.obj = isRefresh;
        mHandler.sendMessage(msg);
    }


    public boolean isLoading(){
        return isLoading;
    }
}
