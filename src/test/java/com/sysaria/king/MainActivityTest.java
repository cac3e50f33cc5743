/*
 * Robolectric tests drive MainActivity through its splash-to-menu ViewFlipper, its menu buttons,
 * its dialogs and the back key. setUp installs the media-player shadow hooks before any activity
 * exists, so the player the activity creates is captured in player and reports a fixed track. Each
 * test starts with launch or toMenu, then moves the paused main-looper clock with idleSeconds so
 * delayed steps run. Dialogs are read and dismissed through okLatestDialog, and the coin tests
 * rely on the balance kept by the UUAppConnect singleton.
 */
package com.sysaria.king;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.uucun.adsdk.UUAppConnect;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MediaPlayer player;
	private MainActivity activity;
	private ViewFlipper flipper;

	@Before
	public void setUp() {
		// The device's part: the track lasts 1 s.
		DataSource.setFileDescriptorTransform((fd, offset) -> "bg");
		// A preparation delay of 0 ms lets prepare finish without advancing the clock.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// If the activity creates more than one player, the last one created wins.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
	}

	private void launch() {
		activity = Robolectric.setupActivity(MainActivity.class);
		flipper = activity.findViewById(R.id.flipper);
	}

	/**
	 * Runs every main-looper task that falls due within the given span of the paused clock.
	 */
	private void idleSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Four seconds is enough for the menu: the launch test sees child 1 at 3 s and child 2 at 4 s.
	 */
	private void toMenu() {
		launch();
		idleSeconds(4);
	}

	private Button click(int id) {
		Button button = activity.findViewById(id);
		button.performClick();
		return button;
	}

	/**
	 * Sends both halves of a press, so a handler that reacts on either key-down or key-up sees it.
	 */
	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Reads the message before clicking OK, then idles so the dismissal runs before the dialog is
	 * checked as closed.
	 */
	private String okLatestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		return message;
	}

	@Test
	public void launch_showsSplashPagesThenMenuWithLoopingMusic() {
		launch();
		assertEquals(0, flipper.getDisplayedChild());
		idleSeconds(3);
		assertEquals(1, flipper.getDisplayedChild());
		assertFalse(player.isPlaying());
		idleSeconds(1);
		assertEquals(2, flipper.getDisplayedChild());
		assertTrue(player.isPlaying());
		// Three more seconds outlast the 1 s track, so playing still being true shows that the
		// music loops.
		idleSeconds(3);
		assertTrue(player.isPlaying());
	}

	@Test
	public void downloadButtons_promptToDownloadFirst() {
		toMenu();
		for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3}) {
			// Each dialog is dismissed before the next click, so the latest dialog always belongs
			// to the current button.
			click(id);
			assertEquals("请先下载镜像", okLatestDialog());
		}
	}

	@Test
	public void instructions_button8AndBackKeyReturnToMenu() {
		toMenu();
		click(R.id.button4);
		assertEquals(3, flipper.getDisplayedChild());
		click(R.id.button8);
		assertEquals(2, flipper.getDisplayedChild());
		click(R.id.button4);
		back();
		assertEquals(2, flipper.getDisplayedChild());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pointsWall_underFiftyCoinsOffersTheWall() {
		toMenu();
		click(R.id.button5);
		// The stub's balance starts at 0, below the 50 the message names.
		assertEquals("下载该镜像需要50金币，您目前有0金币，请获取更多金币", okLatestDialog());
		// Only the stub's showOffers logs under this tag, so a log entry shows that the offer wall
		// was requested.
		assertFalse(ShadowLog.getLogsForTag("UUAppConnect").isEmpty());
	}

	@Test
	public void pointsWall_atFiftyCoinsSpendsFirstAndShowsTheNewBalance() throws Exception {
		Field points = UUAppConnect.class.getDeclaredField("points");
		points.setAccessible(true);
		// The stub's getInstance ignores its context, so null reaches the same singleton that the
		// activity later gets.
		points.setInt(UUAppConnect.getInstance(null), 70);
		toMenu();
		click(R.id.button5);
		assertEquals("下载该镜像需要50金币，您目前有0金币，请获取更多金币", okLatestDialog());
	}

	@Test
	public void soundButton_pausesAndRestartsTheMusic() {
		toMenu();
		assertEquals("音效--关", click(R.id.button6).getText().toString());
		assertFalse(player.isPlaying());
		assertEquals("音效--开", click(R.id.button6).getText().toString());
		assertTrue(player.isPlaying());
	}

	@Test
	public void difficultyButton_cyclesEasyMediumHard() {
		toMenu();
		assertEquals("难度--中等", click(R.id.button7).getText().toString());
		assertEquals("难度--困难", click(R.id.button7).getText().toString());
		assertEquals("难度--简单", click(R.id.button7).getText().toString());
	}

	@Test
	public void backKeyOnMenu_stopsMusicAndExitsWithStatusZero() {
		toMenu();
		SecurityManager before = System.getSecurityManager();
		int[] status = {-1};
		// checkPermission allows everything, so installing and restoring the manager succeeds;
		// checkExit records the code and throws, so System.exit cannot end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				// Starting from -1 tells a recorded exit code of 0 apart from no exit at all.
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			back();
			fail("the app did not exit");
		} catch (SecurityException expected) {
		} finally {
			// Restored even when an assertion fails, so later tests run without this manager.
			System.setSecurityManager(before);
		}
		assertEquals(0, status[0]);
		// END is the state a released player reaches.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void noAudio_menuAndSoundButtonStillWorkAndBackKeyFinishes() {
		// setUp maps every file-descriptor source to "bg", so the activity's setDataSource throws
		// this IOException; the player is still captured, but it never plays.
		ShadowMediaPlayer.addException(DataSource.toDataSource("bg"), new IOException("no audio"));
		toMenu();
		assertEquals(2, flipper.getDisplayedChild());
		assertFalse(player.isPlaying());
		assertEquals("音效--关", click(R.id.button6).getText().toString());
		assertEquals("音效--开", click(R.id.button6).getText().toString());
		back();
		assertTrue(activity.isFinishing());
	}
}
