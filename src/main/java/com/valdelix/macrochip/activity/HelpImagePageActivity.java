/*
 * Shows a two-page help screen: each page is an image in a ViewPager, an indicator view follows
 * the pager, and the back button closes the activity. onCreate sets the layout, binds the three
 * fields, then passes the image ids to an adapter. The adapter builds every page view up front and
 * reuses those same views as the pager adds and removes pages.
 */
package com.valdelix.macrochip.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpImagePageActivity extends BaseActivity {
    @BindView(R.id.content_vp)
    ViewPager contentVp;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.indicatorView)
    IndicatorView indicatorView;
    private int[] imageArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_help_image_page);
        // Binding has to follow setContentView, because it looks the ids up among the window's
        // views.
        ButterKnife.bind(this);
        LogUtils.i(Locale.getDefault().getLanguage());
        // Drawable ids in page order. The indicator's size is taken from this array's length, so
        // it always matches the adapter's page count.
        imageArray=new int[]{R.drawable.help_item01,R.drawable.help_item02,};
        contentVp.setAdapter(new MyViewPagerAdapter(imageArray));
        indicatorView.setSize(imageArray.length);
        indicatorView.bindViewPager(contentVp);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** ViewPager适配器 */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * One ImageView per image id, created once and kept for the adapter's lifetime, so
         * getCount stays fixed at the array length.
         */
        private List<View> mListViews = new ArrayList<View>(); // 界面列表

        public MyViewPagerAdapter(int[] imageArray) {
            for (int imageId : imageArray) {
                ImageView view = new ImageView(getContext());
                // Set as a background, so the drawable is stretched to the page's bounds.
                view.setBackgroundResource(imageId);
                mListViews.add(view);
            }
        }

        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the cached view itself as the page key, which is what makes the identity
            // check in isViewFromObject work. destroyItem removes that same instance, so it can be
            // added again when the user swipes back.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

    }
}
