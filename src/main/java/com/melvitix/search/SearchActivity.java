/*
 * Runs a two-page search screen: a ViewPager shows the list view owned by a SearchArticle on page
 * 0 and the one owned by a SearchLesson on page 1, and the tab labels and a sliding indicator
 * follow the pager's position. A key typed into the search box is handed to both helpers, each of
 * which starts its own refresh, either by the submit button or by the Enter key. onCreate calls
 * setContentView before initView because initView finds its views in that layout.
 */
package com.melvitix.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolia.xts.R;
import com.torrelor.ui.RefreshListView;

public class SearchActivity extends Activity implements View.OnClickListener,
    ViewPager.OnPageChangeListener {

  private TextView lastTextView;
  private View indicatorView;
  /**
   * Left padding of the tab menu, used both as the side inset when the tab width is computed and
   * as the indicator's base left margin.
   */
  private float indicatorLeftMargin;
  private ViewPager viewPager;

  private SearchArticle myArticle;
  private SearchLesson myLesson;
  private EditText searchBox;

  /**
   * Time in milliseconds of the last search started by Enter; starting at 0 lets the first Enter
   * always pass the one-second check.
   */
  private long lastLoadTime = 0;

  public void initView() {
    indicatorView = findViewById(R.id.tabcurser);
    indicatorLeftMargin = findViewById(R.id.tabmenu).getPaddingLeft();
    viewPager = (ViewPager) findViewById(R.id.vPager);
    viewPager.setOnPageChangeListener(this);

    myArticle = new SearchArticle(this);
    myLesson = new SearchLesson(this);

    // The same two list views are handed out every time a page is built, so destroyItem detaches a
    // list and instantiateItem can attach it again later.
    PagerAdapter ad = new PagerAdapter() {
      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(position == 0 ? myArticle.listView : myLesson.listView);
      }

      @Override
      public Object instantiateItem(View container, int position) {
        RefreshListView listView = (position == 0) ? myArticle.listView : myLesson.listView;
        // Returning the view itself as the page key is what lets isViewFromObject match pages by
        // identity.
        viewPager.addView(listView, 0);
        return listView;
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }

      @Override
      public int getCount() {
        return 2;
      }
    };
    viewPager.setAdapter(ad);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    findViewById(R.id.navback).setOnClickListener(this);
    findViewById(R.id.best).setOnClickListener(this);
    findViewById(R.id.lesson).setOnClickListener(this);
    findViewById(R.id.submit).setOnClickListener(this);
    searchBox = (EditText) findViewById(R.id.search);
    initView();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.navback:
        finish();
        break;
      case R.id.best:
        // Jumps without animation; when the page actually changes, onPageSelected recolours the
        // tabs.
        viewPager.setCurrentItem(0, false);
        break;
      case R.id.lesson:
        viewPager.setCurrentItem(1, false);
        break;
      case R.id.submit:
        String searchKey = searchBox.getText().toString();
        // An empty box is ignored; unlike Enter, the submit button has no time limit.
        if (searchKey.length() > 0) {
          myArticle.updateSearchKey(searchKey);
          myLesson.updateSearchKey(searchKey);
        }
        break;
    }
  }

  /**
   * Turns the previous tab back to black, then marks the tab for index 0 or 1 in red and remembers
   * it for the next call.
   */
  public void updateTextColor(int index) {
    if (null != lastTextView) {
      lastTextView.setTextColor(getResources().getColor(R.color.black));
    }

    switch (index) {
      case 0:
        lastTextView = (TextView) findViewById(R.id.best);
        break;
      case 1:
        lastTextView = (TextView) findViewById(R.id.lesson);
        break;
    }

    lastTextView.setTextColor(getResources().getColor(R.color.nav_red));
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {
  }

  @Override
  public void onPageScrolled(int index, float arg1, int arg2) {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    // Example: width 1080 and padding 40 give titleWidth (1080 - 80) / 2 = 500; an indicator 100
    // wide gives offset 200, so at index 0 with arg1 0.5 the left margin is 40 + 250 + 200 = 490.
    float titleWidth = (dm.widthPixels - indicatorLeftMargin * 2) / 2.0f;
    float offset = (titleWidth - indicatorView.getWidth()) / 2.0f;

    RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
    // Adding the scroll fraction arg1 to index moves the indicator smoothly between the two tab
    // centres during a swipe.
    ly.leftMargin = (int) (indicatorLeftMargin + (index + arg1) * titleWidth + offset);
    indicatorView.setLayoutParams(ly);
  }

  @Override
  public void onPageSelected(int index) {
    updateTextColor(index);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent ev) {
    // dispatchKeyEvent receives both the down and up events of one press, and the time check below
    // lets only one of them start a search.
    if (ev.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      long currentTime = System.currentTimeMillis();
      String searchKey = searchBox.getText().toString();
      // throttle searches to at most one per second
      if (searchKey.length() > 0 && currentTime - lastLoadTime > 1000) {
        myArticle.updateSearchKey(searchKey);
        myLesson.updateSearchKey(searchKey);
        lastLoadTime = currentTime;
      }
      // The keyboard is hidden on every Enter event, even when no search is started.
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }
    return super.dispatchKeyEvent(ev);
  }
}
