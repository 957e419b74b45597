/*
 * Runs a one-shot user search. Pressing the IME search key hides the keyboard and sends the typed
 * term to ApiClient, and the returned list replaces the rows shown in an XRecyclerView. The
 * activity and SearchUserAdapter share one users list. The search callback refills that list,
 * while the follow button in a row reads it to send a follow or unfollow request. On success that
 * request flips the row's state, redraws the row and posts a RelationChangedEvent on EventBus.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SearchUserAdapter;
import app.callback.SubscriberCallback;
import app.api.ApiClient;
import app.state.RelationChangedEvent;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.SearchUserBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends BaseActivity implements View.OnClickListener {

    public XRecyclerView resultList;
    public EditText searchInput;
    public SearchUserAdapter adapter;
    /**
     * The adapter receives this same list in initList, so clearing and refilling it in
     * searchCallback is what changes the rows.
     */
    public List<SearchUserBean> users;
    /**
     * Only ApiException failures get handled, and any other error leaves the current results in
     * place. A success replaces every row rather than appending to them.
     */
    public SubscriberCallback<List<SearchUserBean>> searchCallback = new SubscriberCallback<List<SearchUserBean>>() {
        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
            if (error instanceof ApiException) {
                ApiException e = (ApiException) error;
                e.handle();
            }
        }

        @Override
        public void onSuccess(List<SearchUserBean> searchUserBeans) {
            users.clear();
            users.addAll(searchUserBeans);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);

        users = new ArrayList<>();
        resultList = findViewById(R.id.search_user_list);
        searchInput = findViewById(R.id.search_content);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        initList();

        // Only the search action is consumed. Returning false for other actions leaves them to the
        // default EditText handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    search();
                    return true;
                }
                return false;
            }
        });

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0f)
                .transparentStatusBar()
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the callback once the activity is destroyed.
        searchCallback = null;
    }

    public final void search() {
        String searchTerm = searchInput.getText().toString();
        // An empty term sends no request and leaves the current results as they are.
        if (TextUtils.isEmpty(searchTerm)) {
            return;
        }
        // The wrapper gets the activity lifecycle along with the callback. This is the same
        // pattern used for the follow requests below.
        final ProgressSubscriberWrapper<List<SearchUserBean>> searchUserWrapper = new ProgressSubscriberWrapper<>(this,
                true,
                searchCallback,
                getLifecycle());
        ApiClient.getInstance()
                .searchUsers(searchTerm)
                .subscribe(searchUserWrapper);
    }

    public final void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when a view has focus and is attached to a window. Otherwise the
        // call is skipped.
        if (manager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public final void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        resultList.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh and load-more are both off, so the list only ever shows the latest full
        // search result.
        resultList.setLoadingMoreEnabled(false);
        resultList.setPullRefreshEnabled(false);
        adapter = new SearchUserAdapter(this, resultList, users);
        adapter.setActionListener(new SearchUserAdapter.SearchUserActionListener() {
            @Override
            public void onFollowClick(final int position) {
                final SearchUserBean user = adapter.users.get(position);
                // The follow state is captured before the request. On success the row is set to
                // its opposite, so following then unfollowing restores the original value.
                final boolean isFollow = user.isFollow();
                final SubscriberCallback<Object> subscriberCallback = new SubscriberCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        user.setFollow(!isFollow);
                        // Redraws only the tapped row. The event lets other screens that track
                        // relations refresh themselves.
                        resultList.notifyItemChanged(position);
                        EventBus.getDefault().post(new RelationChangedEvent());
                    }

                    @Override
                    public void onFailure(HttpFailedReason reason, Throwable error) {
                        if (error instanceof ApiException) {
                            ((ApiException) error).handle();
                        }
                    }
                };
                final ProgressSubscriberWrapper<Object> subscriber = new ProgressSubscriberWrapper<>(SearchUserActivity.this,
                        true,
                        subscriberCallback,
                        SearchUserActivity.this.getLifecycle());
                // A user already followed is unfollowed, and one not followed is followed, both
                // with the same subscriber.
                if (isFollow) {
                    ApiClient.getInstance().unfollowUser(user.getUserId()).subscribe(subscriber);
                } else {
                    ApiClient.getInstance().followUser(user.getUserId()).subscribe(subscriber);
                }
            }
        });
        resultList.setAdapter(adapter);
        // Triggers an initial refresh even though the users list is still empty when initList
        // runs.
        resultList.refresh();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is wired to this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

}
