/*
 * Tests the paged notice list. With 25 notices, the first page holds 20, newest first. Scrolling
 * to the end loads page 2 with the last 5 and reports no more. A refresh after a new notice resets
 * to page 1 with 20 items. Tapping a row marks it read and opens the sender's profile.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.britenix.ekou.common.response.UserNoticeBean;

import org.junit.After;
import org.greenrobot.eventbus.EventBus;
import app.core.AppContext;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.AppTest;
import standin.Backend;

public class UserNoticeActivityTest extends AppTest {

    /** The host creates the Application for each test, the app registers its context once per process. */
    @After
    public void releaseApp() {
        EventBus.getDefault().unregister(AppContext.getInstance());
    }

    @Test
    public void pagedListRefreshLoadMoreAndTap() {
        String me = login("13800160401", "secret16");
        String fan = Backend.addUser(86, "13800160402", "secret16", "Fan");
        for (int i = 1; i <= 25; i++) {
            Backend.notice(me, 1, "notice " + i, fan);
        }
        UserNoticeActivity notices = Robolectric.buildActivity(UserNoticeActivity.class).setup().get();
        waitUntil(() -> notices.paginator.getData().size() == 20);
        // Newest first, so the first item is the last notice added.
        assertEquals("notice 25", notices.paginator.getData().get(0).getContent());

        RecyclerView list = notices.recyclerView;
        // The list scrolls to its last row, the looper idles so the rows are laid out, and then an
        // idle scroll state triggers the load of the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitUntil(() -> notices.paginator.getData().size() == 25);
        assertEquals(2, notices.paginator.getCurrent());
        assertFalse(notices.paginator.hasMore());

        Backend.notice(me, 1, "notice 26", fan);
        // A refresh replaces the data with the first page, so the count drops back to 20 and the
        // page returns to 1.
        notices.recyclerView.refresh();
        waitUntil(() -> "notice 26".equals(notices.paginator.getData().get(0).getContent()));
        assertEquals(20, notices.paginator.getData().size());
        assertEquals(1, notices.paginator.getCurrent());

        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        UserNoticeBean first = notices.paginator.getData().get(0);
        assertFalse(first.isHasRead());
        // Adapter position 1 holds data index 0, as the adapter puts one row ahead of the notices.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(first.isHasRead());
        Intent profile = shadowOf(notices).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan, profile.getStringExtra("extra.user_id"));
    }
}
