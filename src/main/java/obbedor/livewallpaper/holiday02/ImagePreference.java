/*
 * Provides a settings row that can show an icon to the left of its title and, depending on a mode
 * read from XML, opens a link when tapped. The image resource, mode and link come from the
 * ImagePreference styleable attributes; a bitmap set through setBitmap takes precedence over that
 * resource. The row also holds an integer value that defaults to 50 and is limited to 0..maximum
 * in steps of interval.
 */
package obbedor.livewallpaper.holiday02;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ImagePreference extends Preference {
	/**
	 * When non-null, onCreateView shows this bitmap instead of res_image.
	 */
	public Bitmap bitmap = null;
	private TextView monitorBox;
	private float oldValue = 50;
	private int res_image = 0;
	private int mode = 2;
	private String url = "http://www.sampleapps.example";

	/**
	 * maximum and interval are static and non-final, so changing either one affects validation in
	 * every instance.
	 */
	public static int maximum = 100;
	public static int interval = 5;
	public static final int MODE_APP = 0;
	public static final int MODE_FACEBOOK = 1;
	public static final int MODE_APP_INTERNAL = 2;

	public ImagePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImagePreference);
		res_image = a.getResourceId(R.styleable.ImagePreference_image, 0);
		mode = a.getInt(R.styleable.ImagePreference_mode, MODE_APP_INTERNAL);
		url = a.getString(R.styleable.ImagePreference_url);

		a.recycle();

	}

	public ImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImagePreference);
		res_image = a.getResourceId(R.styleable.ImagePreference_image, 0);
		mode = a.getInt(R.styleable.ImagePreference_mode, MODE_APP_INTERNAL);
		url = a.getString(R.styleable.ImagePreference_url);
		a.recycle();

	}

	/**
	 * This constructor reads no attributes, so res_image stays 0, mode stays MODE_APP_INTERNAL and
	 * url keeps its field default.
	 */
	public ImagePreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		ViewGroup view = (ViewGroup) super.onCreateView(parent);

		// Assumes the first child of the inflated preference layout is a RelativeLayout; a
		// different layout fails this cast.
		RelativeLayout relative = (RelativeLayout) view.getChildAt(0);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);

		ImageView image = new ImageView(getContext());
		int left_pad = 0;
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
			image.setLayoutParams(lp);
			// addView appends, so the title TextView keeps index 0 inside relative and the lookup
			// below still finds it.
			relative.addView(image);
			// The title is shifted right by the icon's intrinsic width plus 20 px; for example, a
			// 48 px icon gives a left margin of 68. With no icon the margin is 0.
			left_pad = image.getDrawable().getIntrinsicWidth() + 20;
		} else {
			if (res_image != 0) {
				image.setImageResource(res_image);
				image.setLayoutParams(lp);
				relative.addView(image);
				left_pad = image.getDrawable().getIntrinsicWidth() + 20;
			}
		}

		// Now we modify our Title text.
		TextView title = (TextView) relative.getChildAt(0);
		title.setTextSize(20);

		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) title
				.getLayoutParams();
		lp2.leftMargin = left_pad;

		return view;

	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		int dValue = ta.getInt(index, 50);

		// Clamps the value to 0..maximum and rounds it to the nearest multiple of interval. With
		// the defaults, 47 becomes 45 and 48 becomes 50 (48/5 = 9.6, which rounds to 10).
		return validateValue(dValue);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the value comes from storage with 50 as the fallback. Otherwise the XML
		// default is used and written out at once, so later reads find a stored value.
		int temp = restoreValue ? getPersistedInt(50) : (Integer) defaultValue;

		if (!restoreValue)
			persistInt(temp);
		oldValue = temp;
	}

	private int validateValue(int value) {
		if (value > ImagePreference.maximum)
			value = ImagePreference.maximum;
		else if (value < 0)
			value = 0;
		else if (value % ImagePreference.interval != 0)
			value = Math.round(((float) value) / ImagePreference.interval)
					* ImagePreference.interval;

		return value;
	}

	private void updatePreference(int newValue) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(getKey(), newValue);
		// commit writes synchronously and blocks until the value is on disk.
		editor.commit();

	}

	@Override
	protected void onClick() {
		// MODE_APP opens the link taken from XML, while MODE_FACEBOOK opens a fixed page.
		// MODE_APP_INTERNAL and any other value do nothing when tapped.
		switch (mode) {
			case MODE_APP :
				Intent ix = new Intent(Intent.ACTION_VIEW);
				ix.setData(Uri.parse(url));
				getContext().startActivity(ix);
				break;
			case MODE_FACEBOOK :
				String url = "http://touch.facebook.com/?w2m#!/SampleDesigns";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				getContext().startActivity(i);
				break;
		}

	}

	public void setBitmap(Bitmap b) {
		bitmap = b;
		// notifyChanged makes the list rebuild this row, so onCreateView runs again and shows the
		// new bitmap.
		notifyChanged();
	}

}
