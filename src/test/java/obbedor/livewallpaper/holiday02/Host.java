package obbedor.livewallpaper.holiday02;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ListAdapter;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the system's part for the wallpaper under Robolectric: creates the service, gives its
 * engine a surface it can lock, shows it and drives the main looper one 5 ms frame at a time.
 */
final class Host {
	final LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
	final WallpaperService.Engine engine = service.onCreateEngine();
	private final Surface surface = new Surface(new SurfaceTexture(0));

	Host() throws ReflectiveOperationException {
		SurfaceHolder holder = engine.getSurfaceHolder();
		((BaseSurfaceHolder) holder).mSurface = surface;
		Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.setBoolean(engine, true);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
	}

	/** Runs the main looper for the given time and returns the frame drawn at each 5 ms step. */
	List<String> run(int ms) {
		List<String> frames = new ArrayList<String>();
		for (int t = 0; t < ms; t += 5) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			frames.add(frame());
		}
		return frames;
	}

	/** The name of the drawable that the frame last drawn was decoded from. */
	String frame() {
		return service.getResources().getResourceEntryName(
				shadowOf(service.b).getCreatedFromResId());
	}

	void tap() {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The preferences file that the engine listens to. */
	SharedPreferences prefs() {
		return service.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, 0);
	}

	/** Taps the row with this key on a settings screen, as its list does. */
	static void tapRow(PreferenceActivity screen, String key) {
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		int position = 0;
		while (!key.equals(((Preference) rows.getItem(position)).getKey())) {
			position++;
		}
		shadowOf(screen.getListView()).performItemClick(position);
	}

	/** Taps the list row with this key, then the item at this position in the dialog it opens. */
	static void choose(PreferenceActivity screen, String key, int item) {
		tapRow(screen, key);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void stop() {
		engine.onVisibilityChanged(false);
		engine.onDestroy();
		service.onDestroy();
		surface.release();
	}
}
