package com.dortafen.goldmomente.curlhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stands in for a GL page-curl renderer: a plain View that shows the provider's page bitmaps flat
 * and turns the pages without the curl. A tap on the right half or a swipe to the left turns
 * forward, a tap on the left half or a swipe to the right turns back.
 *
 * Page i carries bitmap 2i on its front and 2i+1 on its back. The current index is the number of
 * pages turned: with two pages shown, the back of page index - 1 lies on the left and the front
 * of page index on the right; with one page shown, each front is followed by its back.
 * Back bitmaps come mirrored (a renderer shows them from behind), so they are drawn mirrored back.
 */
public class CurlView extends View {

	public interface PageProvider {
		int getPageCount();

		void updatePage(CurlPage page, int width, int height, int index);
	}

	public interface SizeChangedObserver {
		void onSizeChanged(int width, int height);
	}

	private PageProvider mPageProvider;
	private SizeChangedObserver mSizeChangedObserver;
	private final SparseArray<CurlPage> mPages = new SparseArray<CurlPage>();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	// two pages shown: the current index; one page shown: the side, 2i front and 2i+1 back of page i
	private int mPosition;
	private int mViewMode = 1;
	private float mDownX;

	public CurlView(Context context) {
		super(context);
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageProvider(PageProvider pageProvider) {
		int index = getCurrentIndex();
		mPageProvider = pageProvider;
		mPages.clear();
		setCurrentIndex(index);
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeChangedObserver = observer;
	}

	/** The number of pages turned. */
	public int getCurrentIndex() {
		return mViewMode == 2 ? mPosition : (mPosition + 1) / 2;
	}

	public void setCurrentIndex(int index) {
		int count = getPageCount();
		index = Math.max(0, Math.min(index, count));
		if (mViewMode == 2) {
			mPosition = index;
		} else {
			// all pages turned: the last page's back
			mPosition = index < count ? 2 * index : Math.max(0, 2 * count - 1);
		}
		invalidate();
	}

	/** 1 shows one page, 2 shows two pages side by side. */
	public void setViewMode(int viewMode) {
		if (viewMode != mViewMode) {
			int index = getCurrentIndex();
			mViewMode = viewMode;
			mPages.clear();
			setCurrentIndex(index);
		}
	}

	/** The bitmaps are dropped while the activity is paused and loaded again when drawn. */
	public void onPause() {
		mPages.clear();
	}

	public void onResume() {
		invalidate();
	}

	private int getPageCount() {
		return mPageProvider == null ? 0 : mPageProvider.getPageCount();
	}

	private void turnForward() {
		int last = mViewMode == 2 ? getPageCount() : 2 * getPageCount() - 1;
		if (mPosition < last) {
			mPosition++;
			invalidate();
		}
	}

	private void turnBack() {
		if (mPosition > 0) {
			mPosition--;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			boolean forward;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				forward = dx < 0;
			} else {
				forward = event.getX() > getWidth() / 2;
				performClick();
			}
			if (forward) {
				turnForward();
			} else {
				turnBack();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mPages.clear();
		if (mSizeChangedObserver != null) {
			mSizeChangedObserver.onSizeChanged(w, h);
		}
	}

	private Bitmap getSide(int index, int side, int width, int height) {
		if (index < 0 || index >= getPageCount()) {
			return null;
		}
		CurlPage page = mPages.get(index);
		if (page == null) {
			page = new CurlPage();
			mPageProvider.updatePage(page, width, height, index);
			mPages.put(index, page);
		}
		return page.getTexture(side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (mPageProvider == null || w == 0 || h == 0) {
			return;
		}
		if (mViewMode == 2) {
			int half = w / 2;
			drawPage(canvas, getSide(mPosition - 1, 2, half, h), true, new Rect(0, 0, half, h));
			drawPage(canvas, getSide(mPosition, 1, half, h), false, new Rect(half, 0, w, h));
		} else if (mPosition % 2 == 1) {
			drawPage(canvas, getSide(mPosition / 2, 2, w, h), true, new Rect(0, 0, w, h));
		} else {
			drawPage(canvas, getSide(mPosition / 2, 1, w, h), false, new Rect(0, 0, w, h));
		}
	}

	/** Draws the bitmap as large as it fits into the box, centred, keeping its aspect ratio. */
	private void drawPage(Canvas canvas, Bitmap bitmap, boolean back, Rect box) {
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(box), Matrix.ScaleToFit.CENTER);
		if (back) {
			matrix.postScale(-1, 1, box.exactCenterX(), box.exactCenterY());
		}
		canvas.drawBitmap(bitmap, matrix, mPaint);
	}
}
