/*
 * Shows a three-page swipeable introduction built from parallel image arrays, swaps a
 * page-indicator image as the user swipes, and on the last page offers a button that opens the
 * login screen and closes the guide. The adapter registers each page view with the pager under its
 * position; destroyItem later finds the view to remove through that record rather than through the
 * object it is handed.
 */
package com.lornedor.erp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lornedor.erp.R;
import com.lornedor.erp.view.viewpager.JazzyViewPager;
import com.lornedor.erp.view.viewpager.OutlineContainer;
import com.talvanix.core.activity.BaseActivity;

public class GuideActivity extends BaseActivity {

	/**
	 * Must equal the length of imgs, txts and indexes, since getCount drives the positions used to
	 * index them.
	 */
	private final int PAGE_SIZE = 3;

	private int[] imgs = new int[] { R.drawable.guide_img1,
			R.drawable.guide_img2, R.drawable.guide_img3 };

	private int[] txts = new int[] { R.drawable.guide_txt1,
			R.drawable.guide_txt2, R.drawable.guide_txt3 };

	private int[] indexes = new int[] { R.drawable.guide_index1,
			R.drawable.guide_index2, R.drawable.guide_index3 };

	private LayoutInflater inflater;
	private JazzyViewPager pager;
	private ImageView indexView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_guide);
		inflater = LayoutInflater.from(this);
		pager = (JazzyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new GuideAdapter());
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);

		indexView = (ImageView) findViewById(R.id.index);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// position runs from 0 to PAGE_SIZE - 1, so indexes has one indicator image per
				// page.
				indexView.setImageResource(indexes[position]);
			}
		});
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_SIZE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.guide_item_page, null);
			ImageView img = (ImageView) view.findViewById(R.id.image);
			ImageView txt = (ImageView) view.findViewById(R.id.text);
			ImageView button = (ImageView) view.findViewById(R.id.enter);
			img.setImageResource(imgs[position]);
			txt.setImageResource(txts[position]);
			// Position 2 is the last of the PAGE_SIZE pages, so only that page shows the enter
			// button; changing the page count means changing this test too.
			if (position != 2) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GuideActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Records the view under its position so destroyItem can find it again through
			// findViewFromObject.
			pager.setObjectForPosition(view, position);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Removes the view recorded for this position instead of obj, so it depends on
			// setObjectForPosition having run in instantiateItem.
			container.removeView(pager.findViewFromObject(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// When the view is an OutlineContainer the page is compared with its first child;
			// otherwise the view itself must be the object instantiateItem returned.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}
	}

}
