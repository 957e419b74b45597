/*
 * Tests Main's play tab: the wave feed and its like, fav and product actions, the banner, the
 * battery ring, the more popup, the device timeout tip and first-connection popup, reloading when
 * the network returns, and rebuilding the tab's view. A banner activity and a published wave are
 * set up on the backend before Main starts. Each step waits for the state, or for the next
 * activity start the app requests. The device state set up for the test is released after each
 * test.
 */
package app.finding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.core.UserSession;
import app.game.InviteSignalingTest;
import app.game.ui.PlayFragment;
import app.popup.PlayMorePopup;
import app.popup.ShowProductPopup;
import app.state.NetworkStatusEvent;
import app.state.BleDeviceConnectTimeoutEvent;

import com.britenix.ekou.activity.BleDeviceConnectedActivity;
import com.britenix.ekou.activity.GameHyperLinksPlayerActivity;
import com.britenix.ekou.activity.GamePlaySelfActivity;
import com.britenix.ekou.activity.ProductDetailActivity;
import com.britenix.ekou.activity.RemotePlayTest;
import com.britenix.ekou.activity.WebViewActivity;
import com.britenix.ekou.im.chat.ChatTest;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.uekou.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;
import standin.Backend;

public class PlayTabTest extends AppTest {

    /**
     * The newest popup window the app showed, whatever its type; callers cast it.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The fragment of the type inside the fragments of the manager, at any depth. */
    @SuppressWarnings("unchecked")
    public static <T> T find(FragmentManager manager, Class<T> type) {
        // Depth-first: each fragment is checked before its children, so the first match in list
        // order wins; null when there is no match at any depth.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Another user records and publishes a wave (as that user's phone does). */
    static void publishWave(String userId, String ossPath) throws Exception {
        // Two calls made as the other user: create the wave record, then publish it by the id the
        // first call returns. The model sent here comes back later as the product page's model
        // extra.
        String id = ChatTest.call(userId, "POST", "system/play/wave", "ossPath=" + ossPath + "&duration=95&model=703&tag=1")
                .getAsJsonObject("data").get("userWaveId").getAsString();
        // 0 is the success code expected for the publish.
        assertEquals(0, ChatTest.asUser(userId, "POST", "system/play/wave/publish", "userWaveId=" + id));
    }

    @After
    public void leave() {
        // Releases the device state the remote play setup left, so the next test starts without
        // it.
        com.britenix.ekou.activity.RemotePlayTest.releaseDevice();
    }

    @Test
    public void playTabShowsTheWaveFeedAndBannerAndOpensThePlayScreens() throws Exception {
        // One banner activity, whose web link the banner click must carry.
        Backend.activity(0, "Summer", "https://oss.example/summer.png", "https://web.example/summer", false);
        String author = Backend.addUser(86, "13800139071", "secret12", "Wave Author");
        publishWave(author, "waves/a.wave");
        RemotePlayTest.setUp("13800139070", "peer-70");
        // Searched at any depth, since it may sit in a child fragment manager of the tab.
        MainPlayFragment play = find(InviteSignalingTest.main.getSupportFragmentManager(), MainPlayFragment.class);
        waitUntil(() -> play.waveList.data.size() == 1);
        assertEquals("waves/a.wave", play.waveList.data.get(0).getOssPath());

        // like and fav
        play.waveActionListener.onLikeClick(0);
        // Both the flag and a count of one are awaited, so a flag set without the count changing
        // fails.
        waitUntil(() -> play.waveList.data.get(0).isLiked() && play.waveList.data.get(0).getLikeCount() == 1);
        play.waveActionListener.onFavClick(0);
        waitUntil(() -> play.waveList.data.get(0).isFaved());
        assertEquals(play.getString(R.string.fav_success), ShadowToast.getTextOfLatestToast());
        play.waveActionListener.onToyClick(0);
        Intent product = InviteSignalingTest.waitForStart();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The model the wave was published with.
        assertEquals("703", product.getStringExtra("extra.device.model"));

        // the banner opens the activity's page
        View banner = play.bannerPager;
        // ViewPager adds its pages only while being measured and laid out, so the banner is sized
        // to 1080 by 480 on each poll until its image view exists.
        waitUntil(() -> {
            banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            banner.layout(0, 0, 1080, 480);
            return banner.findViewById(R.id.banner_image) != null;
        });
        banner.findViewById(R.id.banner_image).performClick();
        Intent web = InviteSignalingTest.waitForStart();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://web.example/summer", web.getStringExtra("key_h5_url"));

        // the battery ring opens the device page
        play.batteryProgress.performClick();
        assertEquals(BleDeviceConnectedActivity.class.getName(), InviteSignalingTest.waitForStart().getComponent().getClassName());

        // more: play alone, hyperlink play
        play.getView().findViewById(R.id.btn_play_more).performClick();
        PlayMorePopup more = (PlayMorePopup) popup();
        // The popup is opened again before the second button is clicked.
        more.playHyperlinkButton.performClick();
        assertEquals(GameHyperLinksPlayerActivity.class.getName(), InviteSignalingTest.waitForStart().getComponent().getClassName());
        play.getView().findViewById(R.id.btn_play_more).performClick();
        ((PlayMorePopup) popup()).playSelfButton.performClick();
        assertEquals(GamePlaySelfActivity.class.getName(), InviteSignalingTest.waitForStart().getComponent().getClassName());

        // connect timeout tip, then a first connection: product popup, tip hidden
        EventBus.getDefault().post(new BleDeviceConnectTimeoutEvent());
        // The tip shows as soon as the timeout event is posted, with no wait.
        assertEquals(View.VISIBLE, play.timeoutTip.getVisibility());
        // The device info held by UserSession is posted with its first-time flag set, as a first
        // connection reports it.
        DeviceInfoResult first = UserSession.getDeviceInfo();
        first.setFirstTime(true);
        EventBus.getDefault().post(first);
        assertTrue(popup() instanceof ShowProductPopup && popup().isShowing());
        assertEquals(View.GONE, play.timeoutTip.getVisibility());
        // The flag is set back after the checks, on the same object UserSession returned.
        first.setFirstTime(false);

        // the network returns: the feed reloads
        publishWave(author, "waves/b.wave");
        EventBus.getDefault().post(new NetworkStatusEvent(true, 0));
        waitUntil(() -> play.waveList.data.size() == 2);

        // the tab's view made again: still one page, whose feed loads again
        PlayFragment tab = InviteSignalingTest.main.homeFragment;
        InviteSignalingTest.main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        InviteSignalingTest.main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // One page in the rebuilt pager shows the rebuild did not add pages.
        assertEquals(1, ((ViewPager) tab.getView().findViewById(R.id.view_pager)).getAdapter().getCount());
        // The play fragment found above again holds both waves.
        waitUntil(() -> play.waveList.data.size() == 2);
    }
}
