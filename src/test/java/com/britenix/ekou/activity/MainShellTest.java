/*
 * Checks MainActivity's shell. The four-page pager follows the bottom buttons and the
 * start-fragment extra of a new intent, the message button shows a count badge, and leaving the
 * app takes two back presses close together.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.sevenblock.uekou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;

public class MainShellTest extends AppTest {

    @Test
    public void tabsFollowButtonsIntentAndBackTwice() {
        login("13800131001", "secret1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(4, main.viewPager.getAdapter().getCount());
        assertEquals(0, main.viewPager.getCurrentItem());
        // Buttons map to pages as follows: me is page 3, finding is 1 and message is 2; page 0 is
        // shown first.
        main.meButton.performClick();
        assertEquals(3, main.viewPager.getCurrentItem());
        main.findingButton.performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        main.messageButton.performClick();
        assertEquals(2, main.viewPager.getCurrentItem());

        // A new intent with extra.start.fragment 3 moves the pager to page 3 and also checks the
        // matching button.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("extra.start.fragment", 3));
        assertEquals(3, main.viewPager.getCurrentItem());
        assertTrue(main.meButton.isChecked());

        // setMessageCorner(5) makes the badge visible with a count of 5.
        main.setMessageCorner(5);
        assertTrue(main.messageButton.visible);
        assertEquals(5, main.messageButton.count);
        Drawable icon = main.getDrawable(R.mipmap.icon_voice_intro);
        main.playButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        assertSame(icon, main.playButton.getCompoundDrawables()[1]);

        // The first press only shows the press-again toast. After 2100 ms that press no longer
        // counts, so the next press again does not finish; a third press right after it does
        // finish.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.press_back_again_to_finish), ShadowToast.getTextOfLatestToast());
        advance(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
