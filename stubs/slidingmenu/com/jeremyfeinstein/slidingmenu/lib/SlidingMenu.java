package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: only the members the app calls,
 * written from its callers. attachToActivity moves the activity's content into this view; the
 * menu layout lies behind it and is shown by sliding the content aside, leaving behindOffset
 * pixels of it in view. A horizontal swipe opens or closes the menu (unless sliding is disabled),
 * and a tap on the content still in view closes it.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu lies at the right and the content slides to the left. */
	public static final int RIGHT = 1;
	/** Only the content below the action bar slides. */
	public static final int SLIDING_CONTENT = 1;
	/** A swipe anywhere over the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mSlidingEnabled = true;
	private boolean mMenuShowing;
	private float mDownX;
	private float mDownY;
	private boolean mTapToClose;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The app sets RIGHT, the one mode this stand-in has. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** The width of the content that stays in view while the menu is open, in pixels. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
		params.leftMargin = offset;
		mBehind.setLayoutParams(params);
		if (mMenuShowing) {
			mAbove.setTranslationX(slideDistance());
		}
	}

	/** How far the menu is faded in when it starts to slide (0 none, 1 from invisible). */
	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/** Moves the activity's content view into this view, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		mBehind.setAlpha(1 - mFadeDegree);
		mBehind.animate().alpha(1);
		mAbove.animate().translationX(slideDistance());
	}

	public void showContent() {
		mMenuShowing = false;
		mAbove.animate().translationX(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!mMenuShowing) {
					mBehind.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private float slideDistance() {
		return -Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			// a tap on the content that stays in view closes the menu
			mTapToClose = mMenuShowing && mDownX < mBehindOffset;
			return mTapToClose;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			if (!mSlidingEnabled || mTouchModeAbove != TOUCHMODE_FULLSCREEN
					|| Math.abs(dx) < 2 * ViewConfiguration.get(getContext()).getScaledTouchSlop()
					|| Math.abs(dx) < 2 * Math.abs(event.getY() - mDownY)) {
				return false;
			}
			boolean opening = dx < 0;
			if (opening != mMenuShowing) {
				mTapToClose = false;
				if (opening) {
					showMenu();
				} else {
					showContent();
				}
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// a swipe over content that no child takes comes here, after its down was seen above
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			onInterceptTouchEvent(event);
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && mTapToClose) {
			showContent();
		}
		return true;
	}
}
