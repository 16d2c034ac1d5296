// Stand-in for the android-wheel widget's OnWheelScrollListener (no registry serves the library).
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
