/*
 * Runs a live wallpaper that plays frames decoded from drawable arrays held by Pictures. The
 * frames come in three sets, each with a main loop and an alternate sequence. BitmapEngine redraws
 * every 5 ms while visible. Each pass advances a frame counter, decodes the matching bitmap,
 * rotates it when the display is at 90°, and blends it over the previous set's bitmap while a fade
 * is in progress. The alternate sequence starts on a tap or automatically after the main loop has
 * run more than twice, then plays once before the main loop resumes. The chosen set comes from the
 * "setting_set" preference, and analytics sessions bracket the service's lifetime.
 */
package obbedor.livewallpaper.holiday02;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Random;
import java.util.TimerTask;

public class LiveWallpaper extends WallpaperService {
	private int cnt = 0;
	private int alt_cnt = 0;
	private int long_cnt = 0;
	private boolean alt_playing = false;
	private boolean alt_start = false;

	/**
	 * These fields live on the service and are shared with the engine, which reads and writes them
	 * on every frame: b is the frame last decoded, c the canvas currently locked, and cnt, alt_cnt
	 * and long_cnt the counters.
	 */
	Bitmap b;
	Canvas c;
	boolean direction = true;
	public int current_set;
	Random generator = new Random();
	private int screen_width = 0;
	private int screen_height = 0;

	public long event_time_start;

	float start_x = 0;
	float x = 0;
	public Bitmap b_old;
	public Object last_offset;
	public long last_time;
	public float old_offset, new_offset;
	public int fade_value;
	public Paint p;
	public int old_set;

	int size;
	int alt_size;

	TimerTask timertask;
	private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

	String rate, type;

	ArrayList<Bitmap> preload_b = new ArrayList<Bitmap>();

	boolean wp_slow;

	Display display;

	/**
	 * ConfigureWallpaper uses this same name, so both sides read and write one preferences file.
	 */
	public static final String SHARED_PREFS_NAME = "settings_holiday_2";

	@Override
	public void onCreate() {
		super.onCreate();
		current_set = 1;

		display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		// The screen size is read once when the service is created and does not change after a
		// rotation.
		screen_width = display.getWidth();
		screen_height = display.getHeight();
		p = new Paint();
		FlurryAgent.onStartSession(this, FLURRY_KEY);
	}

	@Override
	public void onDestroy() {
		FlurryAgent.onEndSession(this);
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new BitmapEngine();

	}

	class BitmapEngine extends Engine
			implements
				SharedPreferences.OnSharedPreferenceChangeListener {
		private boolean mVisible;
		private final Handler mHandler = new Handler();

		private final Runnable mDrawBitmap = new Runnable() {
			public void run() {
				drawFrame();
			}

		};

		Pictures pics = new Pictures();

		/**
		 * Field initializers run before the constructor body, so mPrefs is already set when the
		 * constructor registers the listener.
		 */
		private SharedPreferences mPrefs = getSharedPreferences(
				SHARED_PREFS_NAME, MODE_PRIVATE);

		BitmapEngine() {

			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Calling the listener by hand with a null key applies the stored set as soon as the
			// engine is created, before any preference changes.
			onSharedPreferenceChanged(mPrefs, null);

		}

		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			// Every preference change reloads the set, whatever the key. A non-numeric
			// "setting_set" value makes parseInt throw NumberFormatException.
			setCurrentSet(Integer.parseInt(mPrefs.getString("setting_set", "1")));
			getSurfaceHolder();

		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			// Removes any pending redraw and the preferences listener so that a destroyed engine
			// neither draws nor changes the set.
			mHandler.removeCallbacks(mDrawBitmap);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				FlurryAgent.logEvent("LWP Visible");
				// Drawing once restarts the self-posting loop. While hidden, removing the callback
				// stops it.
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawBitmap);

			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			// Clears the shared canvas reference so that no canvas from the previous surface is
			// unlocked later.
			c = null;
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawBitmap);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// a tap starts the alternate animation unless one is running
			if (event.getAction() == MotionEvent.ACTION_UP
					&& mPrefs.getBoolean("touch_enabled", true) && !alt_playing) {
				alt_playing = true;
				alt_cnt = 0;
				long_cnt = 0;
			}
		}

		/**
		 * Values outside 1..3 wrap around: 4 becomes 1 and 0 becomes 3. The last bitmap drawn
		 * becomes b_old and fade_value is reset to 0, so the next frames cross-fade from the old
		 * set into the new one. Any alternate sequence in progress is cancelled.
		 */
		void setCurrentSet(int set) {
			old_set = current_set;
			current_set = set;
			b_old = b;
			fade_value = 0;

			if (current_set > 3) {
				current_set = 1;
			} else if (current_set < 1) {
				current_set = 3;
			}
			switch (current_set) {
				case 1 :
					size = pics.drawable_ids.length;
					alt_size = pics.drawable_alt_ids.length;
					alt_playing = false;
					break;
				case 2 :
					size = pics.drawable_set2_ids.length;
					alt_size = pics.drawable_set2_alt_ids.length;
					alt_playing = false;
					break;
				case 3 :
					size = pics.drawable_set3_ids.length;
					alt_size = pics.drawable_set3_alt_ids.length;
					alt_playing = false;
					break;

			}
			Log.i("pos", "current set is now " + current_set);
		}

		void drawFrame() {

			cnt++;

			// we enable "random" after 2 stacks have completed.
			if (mPrefs.getBoolean("random_enabled", true) && !alt_playing
					&& long_cnt > (size * 2)) {
				alt_playing = true;
				alt_cnt = 0;
				long_cnt = 0;

			}
			// if we are not doing an alt frame, then increase the long_cnt
			if (!alt_playing) {
				long_cnt++;
			}

			final SurfaceHolder holder = getSurfaceHolder();
			try {
				c = holder.lockCanvas();
				if (c != null) {
					drawImage(c);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

			// drawFrame is also called from the visibility and surface callbacks. Removing any
			// pending post first keeps only one redraw queued, giving roughly one frame every 5
			// ms.
			mHandler.removeCallbacks(mDrawBitmap);
			if (mVisible) {

				mHandler.postDelayed(mDrawBitmap, 5);

			}

			// check to increase alt frames
			if (alt_playing) {
				// we are currently playing alt system
				alt_start = true;
				if (alt_start) {
					// alt_cnt advances once per frame until it reaches alt_size − 1. The sequence
					// then ends, and cnt is reset to -1 so that the next frame's increment starts
					// the main loop again from its first frame.
					if (alt_cnt < alt_size - 1) {
						alt_cnt++;// we are ready for another alt round
					} else {
						alt_playing = false; // we are done
						alt_start = false;
						cnt = -1;
					}
				}
			}

		}

		void drawImage(Canvas c) {
			int imageOrientation = display.getOrientation();

			// cnt is kept within 0..size−1 before it is used as an index. Because drawFrame
			// increments cnt first, a 10-frame set shows frames 1..9 and then wraps back to 0.
			if (cnt < 0) {
				cnt = size;
			}
			if (cnt >= size) {
				cnt = 0;
			}

			if (alt_playing && alt_start) {
				if (current_set == 1) {
					b = BitmapFactory.decodeResource(getResources(),
							pics.drawable_alt_ids[alt_cnt % alt_size]);
				} else if (current_set == 2) {
					b = BitmapFactory.decodeResource(getResources(),
							pics.drawable_set2_alt_ids[alt_cnt % alt_size]);
				} else if (current_set == 3) {
					b = BitmapFactory.decodeResource(getResources(),
							pics.drawable_set3_alt_ids[alt_cnt % alt_size]);
				} else {
					b = BitmapFactory.decodeResource(getResources(),
							pics.drawable_set_promo[alt_cnt % alt_size]);
				}
			} else {
				if (current_set == 1) {
					b = BitmapFactory.decodeResource(getResources(),
							pics.drawable_ids[cnt % size]);
				} else if (current_set == 2) {
					b = BitmapFactory.decodeResource(getResources(),
							pics.drawable_set2_ids[cnt % size]);
				} else if (current_set == 3) {
					b = BitmapFactory.decodeResource(getResources(),
							pics.drawable_set3_ids[cnt % size]);
				} else {
					b = BitmapFactory.decodeResource(getResources(),
							pics.drawable_set_promo[cnt % size]);
				}
			}

			// Only ROTATION_90 rotates the bitmap. Other orientations draw it unrotated at the
			// top-left corner.
			if (imageOrientation == Surface.ROTATION_90) {
				Matrix rotate = new Matrix();
				rotate.postRotate(90);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						rotate, true);
			}

			// Lets try fading
			if (fade_value < 255) {
				if (b_old == null) {
					b_old = b;
				}
				p.setAlpha(fade_value);
				if (!b_old.isRecycled()) {
					c.drawBitmap(b_old, 0, 0, null);
				}
				c.drawBitmap(b, 0, 0, p);
				fade_value = fade_value + 50;

			} else {
				c.drawBitmap(b, 0, 0, null);
			}

		}

	};
}
