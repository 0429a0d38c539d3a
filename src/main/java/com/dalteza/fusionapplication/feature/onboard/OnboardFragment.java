/*
 * Walks the user through a series of layout pages in a dialog that holds a ViewPager. The layout
 * ids come from the arguments in onCreate. onViewCreated wires up the pager, a proceed button that
 * moves to the next page or closes on the last one, and a "don't show" button that notifies the
 * listener and then dismisses. A row of indicator circles, one per page, is built only when there
 * is more than one page, and the circles and the button label update on every page change. The
 * listener is also handed each page view as it is inflated, so callers can fill it in.
 */
package com.dalteza.fusionapplication.feature.onboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.CustomButton;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener;

public class OnboardFragment extends DialogFragment {

	/**
	 * Set through setListener; every call site checks for null, so no listener is needed.
	 */
	public interface OnboardListener {

		void onDismissPermanentlyClicked();

		void onViewInstantiated(ViewGroup view);
	}

	/**
	 * Layout resource ids, one per page; this stays null when onCreate finds no arguments or no
	 * context.
	 */
	private List<Integer> layouts;
	private OnboardListener listener;
	private LinearLayout pageIndicator;
	private CustomButton proceedBtn;
	/**
	 * Tints the current page's indicator circle; the other circles use taxi_dots_unselected.
	 */
	private @ColorInt int themeColor;

	public static OnboardFragment newInstance(ArrayList<Integer> pages) {
		Bundle args = new Bundle();
		args.putIntegerArrayList("OnboardFragment", pages);
		OnboardFragment fragment = new OnboardFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Returning early leaves layouts null and themeColor at 0.
		if (args == null || getContext() == null) return;

		layouts = args.getIntegerArrayList("OnboardFragment");

		themeColor = UiUtils.getAppConfig(getContext()).getTheme().themeColor;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_onboard, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (StringUtils.isNotEmpty(layouts)) {
			ViewPager pager = view.findViewById(R.id.walkthrough_pager);
			proceedBtn = view.findViewById(R.id.register_btn);
			View dontShowBtn = view.findViewById(R.id.dont_show_btn);

			pager.setAdapter(new OnboardPagerAdapter(requireContext(), layouts));
			pager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
				@Override public void onPageSelected(int position) {
					setIndicator(position);
					setButtonText(position, pager.getAdapter());
				}
			});

			proceedBtn.setOnClickListener(v -> {
				// Advances unless the current page is the last one; with 3 pages, a press on page
				// 2 (count - 1) dismisses instead. A null adapter counts as not being on the last
				// page.
				if (pager.getAdapter() == null || pager.getCurrentItem() != pager.getAdapter().getCount() - 1) {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				} else {
					dismiss();
				}
			});

			// The listener is told before dismissing, so it can record the user's choice.
			dontShowBtn.setOnClickListener(v -> {
				if (listener != null) {
					listener.onDismissPermanentlyClicked();
				}
				dismiss();
			});

			// onPageSelected is not called for the starting page, so its label is set here; with a
			// single page, the button shows the close text at once.
			setButtonText(0, pager.getAdapter());
			// With a single page no circles are built, pageIndicator stays null and setIndicator
			// returns early.
			if (layouts.size() > 1) {
				buildCircles(view);
			}
		} else {
			// With no pages to show, the dialog closes straight away.
			dismiss();
		}
	}

	public void setListener(OnboardListener listener) {
		this.listener = listener;
	}

	private void buildCircles(View view) {
		pageIndicator = view.findViewById(R.id.page_indicator);
		// 2dp of horizontal padding on each side, converted to pixels for this device.
		int indicatorItemPadding = (int) UiUtils.dpToPx(2f, requireContext());

		for (int i = 0; i < (layouts != null ? layouts.size() : 0); i++) {
			ImageView circle = new ImageView(getContext());
			circle.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
			circle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			circle.setAdjustViewBounds(true);
			circle.setColorFilter(themeColor);
			circle.setPadding(indicatorItemPadding, 0, indicatorItemPadding, 0);
			if (pageIndicator != null) {
				pageIndicator.addView(circle);
			}
		}
		// The first circle is highlighted only after all circles are added, because setIndicator
		// reads them by child index.
		setIndicator(0);
	}

	private void setButtonText(int position, PagerAdapter adapter) {
		if (adapter == null || position != adapter.getCount() - 1) {
			proceedBtn.setText(R.string.common_next);
		} else {
			proceedBtn.setText(R.string.onboard_close);
		}
	}

	private void setIndicator(int position) {
		if (layouts == null || pageIndicator == null) return;

		// Child i of pageIndicator is taken to be circle i; positions past the end of the list are
		// ignored.
		if (position < layouts.size()) {
			for (int i = 0; i < layouts.size(); i++) {
				ImageView currentIcon = (ImageView) pageIndicator.getChildAt(i);
				if (i == position) {
					currentIcon.setColorFilter(themeColor);
				} else {
					currentIcon.setColorFilter(this.getResources().getColor(R.color.taxi_dots_unselected));
				}
			}
		}
	}

	// =============================================================================================
	// Adapter for rendering pager view
	// =============================================================================================
	public class OnboardPagerAdapter extends PagerAdapter {

		/**
		 * Used only to inflate the page layouts.
		 */
		private Context context;
		private List<Integer> pages;

		private OnboardPagerAdapter(Context context, List<Integer> pages) {
			this.context = context;
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so checking identity is enough to
			// match a view to its page.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated without being attached, so the listener gets it before it is
			// added to the container.
			ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(pages.get(position), container, false);

			if (listener != null) listener.onViewInstantiated(layout);
			container.addView(layout);
			return layout;
		}
	}
}
