package cn.tellanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.tellanor.client.activities.KeyCodeMapper;
import cn.tellanor.client.activities.MainActivityN;
import cn.tellanor.client.activities.SecretSettingsActivity;
import cn.tellanor.client.utils.DebugLog;
import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SecretSettingsTest {
	private PlatformServer server;

	/** Records the key events the screen sends itself. */
	public static class RecordingSettings extends SecretSettingsActivity {
		final List<String> sent = new ArrayList<String>();

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			sent.add(event.getKeyCode() + "/" + event.getAction());
			return super.dispatchKeyEvent(event);
		}
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void debugSwitchAppliesWhenTheHomeScreenResumes() {
		server = TestSupport.startServer(RuntimeEnvironment.getApplication());
		SecretSettingsActivity settings = Robolectric.setupActivity(SecretSettingsActivity.class);
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
				.findFragmentById(android.R.id.content);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(((CheckBoxPreference) fragment.findPreference("is_dubug")).isChecked());

		ActivityController<MainActivityN> home = Robolectric.buildActivity(MainActivityN.class).setup();
		TestSupport.drain();
		assertTrue(DebugLog.isDebug);
		home.pause();
		list.performItemClick(list.getChildAt(0), 0, 0);
		home.resume();
		assertFalse(DebugLog.isDebug);
	}

	@Test
	public void aGivesEnterAndBGivesBack() {
		RecordingSettings settings = Robolectric.setupActivity(RecordingSettings.class);
		for (int code : new int[] { KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B }) {
			assertTrue(settings.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
			assertTrue(settings.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code)));
		}
		assertEquals(Arrays.asList("66/0", "66/1", "4/0", "4/1"),
				settings.sent);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void flagTableCoversEveryGamepadKeyTheScreensUse() {
		int[][] table = { { KeyEvent.KEYCODE_DPAD_UP, 1 }, { KeyEvent.KEYCODE_DPAD_DOWN, 2 },
				{ KeyEvent.KEYCODE_DPAD_LEFT, 4 }, { KeyEvent.KEYCODE_DPAD_RIGHT, 8 },
				{ KeyEvent.KEYCODE_BUTTON_START, 16 }, { KeyEvent.KEYCODE_BUTTON_SELECT, 32 },
				{ KeyEvent.KEYCODE_BUTTON_L1, 256 }, { KeyEvent.KEYCODE_BUTTON_R1, 512 },
				{ KeyEvent.KEYCODE_BUTTON_A, 4096 }, { KeyEvent.KEYCODE_BUTTON_B, 8192 },
				{ KeyEvent.KEYCODE_BUTTON_X, 16384 }, { KeyEvent.KEYCODE_BUTTON_Y, 32768 },
				{ KeyEvent.KEYCODE_BACK, 0 }, { KeyEvent.KEYCODE_ENTER, 0 } };
		for (int[] row : table) {
			int code = KeyCodeMapper.mapKeyCode(new KeyEvent(KeyEvent.ACTION_DOWN, row[0]),
					RuntimeEnvironment.getApplication());
			assertEquals("key " + row[0], row[1], KeyCodeMapper.keyActionMap.get(code));
		}
	}
}
