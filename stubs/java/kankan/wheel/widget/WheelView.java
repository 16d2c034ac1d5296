// Stand-in for the android-wheel widget's WheelView (no registry serves the library): a vertical wheel
// showing its adapter's items around the current one; dragging, flinging or tapping an item moves it there,
// and the scrolling listeners hear when a move starts and when it has settled on an item.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private static final int JUSTIFY_DURATION = 300;

    private AbstractWheelTextAdapter mViewAdapter;
    private View mItemView;
    private int mItemHeight;
    private int mVisibleItems = 5;
    // The current item plus the scroll offset, in items.
    private float mPosition;
    private boolean mScrolling;
    private boolean mJustifying;
    private int mJustifyTarget;
    private int mLastScrollY;
    private Scroller mScroller;
    private GestureDetector mGestureDetector;
    private Drawable mCenterDrawable;
    private GradientDrawable mTopShadow;
    private GradientDrawable mBottomShadow;
    private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onItemsChanged();
        }
    };

    private Runnable mAnimation = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            boolean stopped = moveBy(y - mLastScrollY);
            mLastScrollY = y;
            if (more && !stopped) {
                postOnAnimation(this);
            } else if (mJustifying) {
                finishScrolling();
            } else {
                justify(Math.round(mPosition));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                moveBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                mLastScrollY = 0;
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(mAnimation);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int target = Math.round(clampPosition(mPosition + (e.getY() - getHeight() / 2f) / getItemHeight()));
                if (mScrolling || target != getCurrentItem()) {
                    startScrolling();
                    justify(target);
                }
                return true;
            }
        });
        mGestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * This stub takes only text adapters, while the library's setViewAdapter accepts any
     * WheelViewAdapter. Unlike the library, which checks the new adapter for null before
     * registering its observer, this stub dereferences it straight away.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        mViewAdapter.registerDataSetObserver(mDataObserver);
        onItemsChanged();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return Math.round(mPosition);
    }

    public void setCurrentItem(int index) {
        stopAnimation();
        mJustifyTarget = Math.round(clampPosition(index));
        finishScrolling();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        mCenterDrawable = getContext().getDrawable(resource);
        invalidate();
    }

    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[]{start, middle, end};
        mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewAdapter == null) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScrolling && mScroller.isFinished()) {
            justify(Math.round(mPosition));
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mViewAdapter != null) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < mViewAdapter.getItemsCount(); i++) {
                mItemView = mViewAdapter.getItem(i, mItemView);
                mItemView.measure(unspecified, unspecified);
                width = Math.max(width, mItemView.getMeasuredWidth());
            }
            height = getItemHeight() * mVisibleItems;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewAdapter == null) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        int half = (int) Math.ceil(centerY / itemHeight) + 1;
        int first = Math.max(0, (int) mPosition - half);
        int last = Math.min(mViewAdapter.getItemsCount() - 1, (int) mPosition + half);
        for (int i = first; i <= last; i++) {
            mItemView = mViewAdapter.getItem(i, mItemView);
            mItemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            mItemView.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            canvas.translate(0, centerY + (i - mPosition) * itemHeight - itemHeight / 2f);
            mItemView.draw(canvas);
            canvas.restore();
        }
        if (mCenterDrawable != null) {
            int top = (int) (centerY - itemHeight / 2f);
            mCenterDrawable.setBounds(0, top, getWidth(), top + itemHeight);
            mCenterDrawable.draw(canvas);
        }
        if (mTopShadow != null) {
            int shadowHeight = (int) (1.5 * itemHeight);
            mTopShadow.setBounds(0, 0, getWidth(), shadowHeight);
            mTopShadow.draw(canvas);
            mBottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            mBottomShadow.draw(canvas);
        }
    }

    private int getItemHeight() {
        if (mItemHeight == 0) {
            mItemView = mViewAdapter.getItem(-1, mItemView);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mItemView.measure(unspecified, unspecified);
            mItemHeight = mItemView.getMeasuredHeight();
        }
        return mItemHeight;
    }

    private void onItemsChanged() {
        mItemView = null;
        mItemHeight = 0;
        // Like the library, new items keep the current item, even one past their end.
        requestLayout();
        invalidate();
    }

    private float clampPosition(float position) {
        return Math.max(0, Math.min(position, mViewAdapter.getItemsCount() - 1));
    }

    // Moves the items up by the given pixels; answers whether an end of the list stopped the move.
    private boolean moveBy(float pixels) {
        float position = mPosition + pixels / getItemHeight();
        mPosition = clampPosition(position);
        invalidate();
        return mPosition != position;
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void justify(int target) {
        mJustifyTarget = target;
        int distance = Math.round((target - mPosition) * getItemHeight());
        if (distance == 0) {
            finishScrolling();
            return;
        }
        mJustifying = true;
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        postOnAnimation(mAnimation);
    }

    private void stopAnimation() {
        removeCallbacks(mAnimation);
        mScroller.forceFinished(true);
        mJustifying = false;
    }

    private void finishScrolling() {
        mJustifying = false;
        mPosition = mJustifyTarget;
        invalidate();
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
