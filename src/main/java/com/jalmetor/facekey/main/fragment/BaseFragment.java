/*
 * Turns the ViewPager's setUserVisibleHint calls and the fragment's view lifecycle into two
 * callbacks for subclasses. Both paths go through dispatchVisible, and three flags keep the
 * first-visible call to one and the change call to real changes.
 */
package com.jalmetor.facekey.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Lazy loading for ViewPager pages: onFragmentFirstVisible the first time the page is visible
 * with its view created, then onFragmentVisibleChange on every visibility change.
 */
public abstract class BaseFragment extends Fragment {
    private boolean viewCreated;
    /**
     * Never set back to true, so the first-visible call runs once for each fragment instance, even
     * if its view is destroyed and rebuilt.
     */
    private boolean firstVisible = true;
    private boolean visible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before the view exists is not dispatched; onViewCreated reads the
        // stored hint instead.
        if (viewCreated) {
            dispatchVisible(isVisibleToUser);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        if (getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    private void dispatchVisible(boolean isVisible) {
        if (isVisible && firstVisible) {
            firstVisible = false;
            onFragmentFirstVisible();
        }
        // Comparing with the last state drops repeated hints. visible keeps its value across view
        // rebuilds, so a rebuilt page that was already visible gets no change call.
        if (isVisible != visible) {
            visible = isVisible;
            onFragmentVisibleChange(isVisible);
        }
    }

    protected void onFragmentFirstVisible() {
    }

    protected void onFragmentVisibleChange(boolean isVisible) {
    }
}
