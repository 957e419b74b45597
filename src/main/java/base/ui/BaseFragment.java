/*
 * Base for fragments that must re-apply their bar styling whenever they become the visible page.
 * Subclasses supply initImmersionBar, and the three lifecycle hooks decide when to call it.
 */
package base.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The app's base fragment. initImmersionBar sets the status and navigation bars (ImmersionBar)
 * each time the page becomes the visible one: when created visible, when a ViewPager makes it
 * the current page, and when it is shown again.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void initImmersionBar();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint() && !isHidden()) {
            initImmersionBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. The getView check leaves that case to
        // onActivityCreated.
        if (isVisibleToUser && getView() != null) {
            initImmersionBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getView() != null) {
            initImmersionBar();
        }
    }
}
