/*
 * Shows a swipeable full-screen preview of the image paths passed in the launching intent, opening
 * at the given index. initData reads the extras and closes the screen when the list is missing or
 * empty. fillView then inflates one page per path, installs PicAdapter and the page listener, and
 * jumps to the start page. Each page's view tag holds a Boolean loaded flag, so showImage fetches
 * an image only until it succeeds. While an image is zoomed, imageTouchListener turns off pager
 * scrolling.
 */
package com.lornedor.erp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornedor.erp.R;
import com.lornedor.erp.view.PreviewImageView;
import com.lornedor.erp.view.PreviewViewPager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.image.TalvanixImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewPicActivity extends BaseActivity {

    /**
     * INTENT_PATH carries the ArrayList of image URIs that are handed to the image loader;
     * INTENT_INDEX is the page to open first and defaults to 0.
     */
    public static final String INTENT_PATH = "path";
    public static final String INTENT_INDEX = "index";

    private PreviewViewPager pager;

    /**
     * Holds one page view per entry of mList, at the same index. PicAdapter hands these fixed
     * views to the pager instead of inflating pages on demand.
     */
    private List<View> viewList;
    private ArrayList<String> mList;
    private int curPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_view_pic);

        initView();
        initData();
    }

    private void initView() {
        pager = (PreviewViewPager) findViewById(R.id.pager);
        // Pages within ten positions of the current one stay attached, so their views and loaded
        // images are kept while swiping.
        pager.setOffscreenPageLimit(10);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        mList = getIntent().getStringArrayListExtra(INTENT_PATH);
        curPage = getIntent().getIntExtra(INTENT_INDEX, 0);
        if(mList == null || mList.isEmpty()) {
            finish();
            return;
        }

        fillView();
    }

    private void fillView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        viewList = new ArrayList<>();
        for(int i = 0; i < mList.size(); i++) {
            View view = inflater.inflate(R.layout.preview_image_layout, null);
            // false marks the page as not yet loaded. showImage reads this tag, and the image
            // listener sets it to true only on success.
            view.setTag(false);
            viewList.add(view);
        }

        pager.setAdapter(new PicAdapter());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                curPage = position;
                showImage(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // On a new pager that is already at 0, setCurrentItem(0) selects nothing new, so
        // onPageSelected does not fire and the first image has to be loaded here. For any other
        // start page, the listener loads it.
        pager.setCurrentItem(curPage);
        if(curPage == 0) {
            showImage(0);
        }
    }

    private void showImage(final int page) {
        final View view = viewList.get(page);
        // Pages already marked as loaded are skipped, so revisiting one neither shows the loading
        // indicator nor fetches the image again.
        boolean isLoad = (Boolean) view.getTag();
        if(!isLoad) {
            showLoading();
            final PreviewImageView imageView = (PreviewImageView) view.findViewById(R.id.image);
            TalvanixImageLoader.getInstance().displayImage(mList.get(page), imageView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View targetView) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View targetView, FailReason failReason) {
                    // Failure and cancellation reset the flag to false, so the next selection of
                    // this page retries the load. Touch is turned off on the unloaded image.
                    view.setTag(false);
                    hideLoading();
                    imageView.setCanTouch(false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View targetView, Bitmap loadedImage) {
                    view.setTag(true);
                    hideLoading();
                    imageView.setCanTouch(true);
                    // Only a loaded image gets the zoom listener, so only a loaded image can lock
                    // pager scrolling.
                    imageView.setImageListener(imageTouchListener);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View targetView) {
                    view.setTag(false);
                    hideLoading();
                    imageView.setCanTouch(false);
                }

            });
        }
    }

    private class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is the key returned to the pager, which is why isViewFromObject
            // compares by identity. destroyItem only detaches the view and keeps it in viewList
            // for reuse.
            container.addView(viewList.get(position), 0);
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

    }

    private PreviewImageView.ImageTouchListener imageTouchListener = new PreviewImageView.ImageTouchListener() {

        @Override
        public void isZoom(boolean isZoom) {
            // setScroll receives the opposite of the zoom state: false while the image is zoomed,
            // true otherwise.
            pager.setScroll(!isZoom);
        }
    };

}
