/*
 * Drives the wallpaper engine through Host and checks its animation by the names of the drawables
 * it decodes. The tests cover the main loop's order and wrap, the alternate run started by a tap
 * or on its own, the preferences that switch these off, the set change with its cross-fade,
 * display rotation, and whether R's ids match the packaged resources. show() gives each test a
 * visible engine and stop() tears it down, so edits committed through host.prefs() reach an engine
 * that is listening.
 */
package obbedor.livewallpaper.holiday02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.Surface;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
	private Host host;

	@Before
	public void show() throws Exception {
		host = new Host();
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void visibleEngineAdvancesSetOneFramesUntilHidden() {
		// Three 5 ms steps give three consecutive frames. Once the engine is hidden, 20 ms more
		// leave the last frame unchanged.
		assertEquals(Arrays.asList("set01_003", "set01_004", "set01_005"), host.run(15));
		host.engine.onVisibilityChanged(false);
		host.run(20);
		assertEquals("set01_005", host.frame());
	}

	@Test
	public void destroyedSurfaceStopsRedrawing() {
		host.run(10);
		host.engine.onSurfaceDestroyed(host.engine.getSurfaceHolder());
		host.run(20);
		// After the surface is destroyed, the frame stays at the one drawn in the first 10 ms.
		assertEquals("set01_004", host.frame());
	}

	@Test
	public void mainLoopRunsUpAndBackDownThenWrapsToItsFirstFrame() {
		// 1700 ms is 340 frames. That covers one full round trip of 330 frames from frame 003: 000
		// up to 165, then 164 back down to 001.
		List<String> frames = host.run(1700);
		// indexOf finds the first occurrence, so this is the first turn at the top of the loop.
		int top = frames.indexOf("set01_165");
		assertEquals("set01_164", frames.get(top + 1));
		int wrap = frames.indexOf("set01_000");
		assertEquals(Arrays.asList("set01_001", "set01_000", "set01_001"),
				frames.subList(wrap - 1, wrap + 2));
	}

	@Test
	public void tapPlaysTheAlternateRunOnceThenTheMainLoopFromFrameZero() {
		host.run(10);
		host.tap();
		List<String> frames = host.run(500);
		// The alternate run ends at frame 089. Its 90 frames take 450 ms, which fits within the
		// 500 ms run.
		int end = frames.indexOf("set01alt_089");
		assertEquals(Arrays.asList("set01alt_088", "set01alt_089", "set01_000", "set01_001"),
				frames.subList(end - 1, end + 3));
		// Once the main loop restarts at 000, no further alternate frames appear within the run.
		assertEquals(0, alternateFrames(frames.subList(end + 1, frames.size())));
	}

	@Test
	public void tapDoesNothingWithTouchDisabled() {
		// commit() writes synchronously, so the engine already sees touch disabled when the tap
		// arrives.
		host.prefs().edit().putBoolean("touch_enabled", false).commit();
		host.tap();
		assertEquals(0, alternateFrames(host.run(50)));
	}

	@Test
	public void alternateRunStartsByItselfOnlyAfterTwoLoops() {
		List<String> frames = host.run(3400);
		// The first loops - 2 frames, just short of two main loops, must hold no alternate frames.
		// The second alternate frame must then appear somewhere in the remaining 680-frame window.
		int loops = 2 * new Pictures().drawable_ids.length;
		assertEquals(0, alternateFrames(frames.subList(0, loops - 2)));
		assertTrue(frames.subList(loops - 2, frames.size()).contains("set01alt_001"));
	}

	@Test
	public void alternateRunNeverStartsByItselfWithRandomDisabled() {
		host.prefs().edit().putBoolean("random_enabled", false).commit();
		// The same 3400 ms span as above, long enough for a self-started run if random were
		// enabled.
		assertEquals(0, alternateFrames(host.run(3400)));
	}

	@Test
	public void settingSetCrossFadesFromTheLastFrameIntoTheNewSet() {
		host.run(10);
		host.prefs().edit().putString("setting_set", "2").commit();
		// The commit applies at once: b_old is set01_004, the frame drawn at 10 ms.
		assertEquals(R.drawable.set01_004, shadowOf(host.service.b_old).getCreatedFromResId());
		List<Integer> fades = new ArrayList<Integer>();
		for (int i = 0; i < 7; i++) {
			assertEquals(Arrays.asList("litenotice02"), host.run(5));
			fades.add(host.service.fade_value);
		}
		// The fade rises by 50 with each 5 ms frame until it stops at 300.
		assertEquals(Arrays.asList(50, 100, 150, 200, 250, 300, 300), fades);
	}

	@Test
	public void destroyedEngineNoLongerFollowsTheSetting() {
		// After onDestroy, committing a new set leaves current_set at 1.
		host.engine.onDestroy();
		host.prefs().edit().putString("setting_set", "2").commit();
		assertEquals(1, host.service.current_set);
	}

	@Test
	public void setOutOfRangeWrapsAround() {
		// Set numbers wrap within 1..3: "4" becomes 1 and "0" becomes 3, which then draws set
		// three's first drawable.
		host.prefs().edit().putString("setting_set", "4").commit();
		assertEquals(1, host.service.current_set);
		host.prefs().edit().putString("setting_set", "0").commit();
		assertEquals(3, host.service.current_set);
		assertEquals(Arrays.asList("litenotice03"), host.run(5));
	}

	@Test
	public void displayAtNinetyDegreesDrawsFramesRotated() {
		// Unrotated frames are 48 wide. After ROTATION_90 and one frame they are decoded 32 wide
		// and 48 high.
		assertEquals(48, host.service.b.getWidth());
		shadowOf(host.service.display).setRotation(Surface.ROTATION_90);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		assertEquals(32, host.service.b.getWidth());
		assertEquals(48, host.service.b.getHeight());
	}

	@Test
	public void committedIdsNameWhatAaptPackaged() throws Exception {
		Resources res = host.service.getResources();
		// Every public id field in these classes must resolve to an entry of the same name. The
		// string and attr ids are checked one by one below.
		for (Class<?> type : new Class<?>[]{R.drawable.class, R.xml.class, R.array.class}) {
			for (Field id : type.getFields()) {
				assertEquals(id.getName(), res.getResourceEntryName(id.getInt(null)));
			}
		}
		assertEquals("title", res.getResourceEntryName(R.string.title));
		assertEquals("lwp_description", res.getResourceEntryName(R.string.lwp_description));
		assertEquals("mode", res.getResourceEntryName(R.attr.mode));
		assertEquals("url", res.getResourceEntryName(R.attr.url));
	}

	/**
	 * Counts the frames that come from the alternate run, by their name prefix.
	 */
	private static int alternateFrames(List<String> frames) {
		int n = 0;
		for (String frame : frames) {
			if (frame.startsWith("set01alt_")) {
				n++;
			}
		}
		return n;
	}
}
