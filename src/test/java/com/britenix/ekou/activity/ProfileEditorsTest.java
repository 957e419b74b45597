/*
 * Edits the nickname, signature and voice intro from EditUserProfileActivity. Each editor is
 * started for a result, and its answer is fed back to the profile screen. The saved values must
 * reach both UserSession and Backend, and the voice clip must reach ObjectStore. The test then
 * drives UserVoiceIntroView: a download that completes after the view was rebound must not be
 * kept, and a clip MediaPlayer cannot open must leave no player behind.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.britenix.ekou.constants.IJoyDirType;
import com.britenix.ekou.ui.TitleBar;
import com.britenix.ekou.view.UserVoiceIntroView;
import com.google.gson.JsonObject;
import com.sevenblock.uekou.R;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.UserSession;
import app.util2.StoragePaths;
import standin.AppTest;
import standin.Backend;
import standin.ObjectStore;

public class ProfileEditorsTest extends AppTest {

    /** Opens the editor the row starts for a result, lets it act, and hands its result back. */
    static <T extends Activity> void edit(EditUserProfileActivity profile, int row, Class<T> type, java.util.function.Consumer<T> act) {
        // The row click must start an activity for a result; the class check fails if the row
        // opens a different editor.
        profile.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The editor is built from the very intent the profile sent, so it sees the same extras.
        T editor = Robolectric.buildActivity(type, started.intent).setup().get();
        act.accept(editor);
        // The result is read only after the editor finishes, so it is the final one.
        waitUntil(editor::isFinishing);
        // receiveResult hands the editor's result code and data to the profile as the answer to
        // the intent it started.
        shadowOf(profile).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void nicknameSignatureAndVoiceIntroEditorsReturnTheirResults() throws Exception {
        String me = login("13800131011", "secret1");
        // Main is brought up first so that UserSession holds the profile the editors change.
        MainStartupTest.ready();
        UserSession.setLoveType(0);
        EditUserProfileActivity profile = Robolectric.buildActivity(EditUserProfileActivity.class).setup().get();
        // Empties the queue of started activities so that the first lookup in edit finds the
        // editor.
        while (shadowOf(profile).getNextStartedActivity() != null) {
            // MainActivity, started by the login
        }

        edit(profile, R.id.edit_nickname, EditUserNicknameActivity.class, nick -> {
            ((EditText) nick.findViewById(R.id.edit_user_nickname)).setText("Neo");
            ((TitleBar) nick.findViewById(R.id.title_bar)).rightLayout.performClick();
        });
        assertEquals("Neo", UserSession.getProfile().getNickname());
        edit(profile, R.id.edit_signature, EditUserSignatureActivity.class, sig -> {
            ((EditText) sig.findViewById(R.id.edit_user_signature)).setText("Hello there");
            ((TitleBar) sig.findViewById(R.id.title_bar)).rightLayout.performClick();
        });
        assertEquals("Hello there", UserSession.getProfile().getSignature());
        edit(profile, R.id.edit_voice_info_view, RecordVoiceIntroActivity.class, voice -> {
            CreateUserInfoTest.grant(voice);
            // ACTION_DOWN on the record button starts a take, and the 2048 zero bytes written to
            // voiceFile give the confirm step a clip to send.
            voice.findViewById(R.id.record_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            try (FileOutputStream out = new FileOutputStream(voice.voiceFile)) {
                out.write(new byte[2048]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            try {
                Thread.sleep(10_100); // the shortest take kept is 10 s, timed by the wall clock
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            advance(100);
            voice.findViewById(R.id.record_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // After just over 10 s of wall clock, the take is expected to last 11 s.
            assertEquals(11, voice.voiceDuration);
            voice.findViewById(R.id.confirm_button).performClick();
        });

        JsonObject saved = Backend.profile(me);
        assertEquals("Neo", saved.get("nickname").getAsString());
        assertEquals("Hello there", saved.get("signature").getAsString());
        assertEquals(11, saved.get("voiceIntroDuration").getAsInt());
        String key = saved.get("voiceIntro").getAsString();
        // The voiceIntro key saved on the profile must name an object that is actually in the
        // store.
        assertTrue(ObjectStore.keys().contains(key));
        assertEquals(key, UserSession.getProfile().getVoiceIntro());
        assertEquals(11, (int) UserSession.getProfile().getVoiceIntroDuration());

        // A clip still downloading when the view is bound to another voice intro is not kept.
        UserVoiceIntroView voiceView = profile.voiceIntroView;
        voiceView.setVoiceIntro(key, 11);
        // The click starts a download of the clip. Rebinding the view to no intro before the
        // download ends makes the finished file stale.
        voiceView.performClick();
        voiceView.setVoiceIntro(null, 0);
        // Waits for the file to land, then gives the download's completion time to run on the main
        // thread.
        waitUntil(() -> StoragePaths.findFile(profile, IJoyDirType.VOICE_INTRO, key) != null);
        Thread.sleep(300);
        advance(100);
        // localFile stays null because the view no longer shows that intro.
        assertNull(voiceView.localFile);
        // A clip that can't be read leaves no player behind, so a later tap starts afresh.
        ShadowMediaPlayer.addException(DataSource.toDataSource(
                StoragePaths.findFile(profile, IJoyDirType.VOICE_INTRO, key).getAbsolutePath()), new IOException("unreadable"));
        voiceView.setVoiceIntro(key, 11);
        voiceView.performClick();
        advance(100);
        // A null player after the failure means a later tap builds a new player.
        assertNull(voiceView.player);
    }
}
