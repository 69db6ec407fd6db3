/*
 * Renders the app's custom views inside a plain Robolectric activity with native graphics, so
 * bitmaps are really drawn and their pixels can be read. show() sets a view as content and runs
 * the main looper for 100 ms so layout has happened. Gestures are fed as synthetic MotionEvents
 * whose down time sets how long a press lasts. The tests cover title taps and long press, sliding
 * layout drags and its default delegate, crop measuring and drawing, gallery views built in code,
 * a bitmap load of an undecodable file, and the radial background gradient.
 */
package com.zalneria.poser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.zalneria.poser.PoserApplication;
import com.zalneria.poser.R;
import com.zalneria.poser.util.BitmapLoaderTask;
import com.zalneria.poser.util.MathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest
{
	private Activity activity;

	@Before
	public void open()
	{
		// setup() takes the activity through create, start and resume, so content set later is
		// attached to a window and laid out.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show(View view)
	{
		activity.setContentView(view);
		// Idling 100 ms lets layout passes and posted work run, so sizes and positions are valid
		// before a test reads them.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static MotionEvent touch(int action, long downTime, float y)
	{
		// Places the event at x = 10 with the given y. Reusing the ACTION_DOWN's down time ties
		// the move and the up to the same gesture.
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 10, y, 0);
	}

	@Test
	public void pageTitleTapsReachTheirListenersAndALongPressTurnsDeveloperModeOn()
	{
		// The attributes hide the menu button and show the title image; the return icon stays
		// visible by default.
		PageTitleView title = new PageTitleView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.menuButtonVisible, "false").addAttribute(R.attr.titleImageVisible, "true").build());
		assertEquals(View.VISIBLE, title.findViewById(R.id.title_icon_return).getVisibility());
		assertEquals(View.GONE, title.findViewById(R.id.title_icon_menu).getVisibility());
		assertEquals(View.VISIBLE, title.findViewById(R.id.title_image).getVisibility());

		title.setMenuButtonVisible(true);
		final List<String> taps = new ArrayList<>();
		title.setOnReturnClickListener(v -> taps.add("return"));
		title.setOnMenuClickListener(v -> taps.add("menu"));
		show(title);
		long now = SystemClock.uptimeMillis();
		View menu = title.findViewById(R.id.title_icon_menu);

		// Only ACTION_UP events are sent, and each counts as a tap: x = 5 lands on the return icon
		// at the left, and 5 px inside the menu icon's left edge hits the menu.
		title.onTouch(title, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		title.onTouch(title, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, menu.getLeft() + 5, 5, 0));
		assertEquals(List.of("return", "menu"), taps);

		PoserApplication application = (PoserApplication) activity.getApplication();
		float middle = title.getWidth() / 2f;
		// Press length is event time minus down time: 1000 ms in the middle of the title leaves
		// developer mode off, while 6000 ms turns it on.
		title.onTouch(title, MotionEvent.obtain(now - 1000, now, MotionEvent.ACTION_UP, middle, 5, 0));
		assertFalse(application.isDeveloperMode());
		title.onTouch(title, MotionEvent.obtain(now - 6000, now, MotionEvent.ACTION_UP, middle, 5, 0));
		assertTrue(application.isDeveloperMode());
	}

	@Test
	public void slidingLayoutDragsMaximizeMinimizeSnapBackAndAskToClose()
	{
		SlidingLayout sliding = new SlidingLayout(activity, null);
		show(sliding);
		// At rest the layout is 200 dp tall at the bottom, so its top sits at the parent height
		// minus 200 dp.
		float rest = sliding.getHeight() - MathUtils.convertDpToPx(activity, 200);
		assertEquals(rest, sliding.getY(), 0.5);

		final List<String> events = new ArrayList<>();
		sliding.setListener(new DefaultSlidingLayoutListener()
		{
			@Override
			public void layoutMaximized(SlidingLayout sender)
			{
				events.add("maximized");
			}

			@Override
			public void layoutMinimized(SlidingLayout sender)
			{
				events.add("minimized");
			}

			@Override
			public void closeRequested(SlidingLayout sender)
			{
				events.add("close");
			}
		});
		// Drags shorter than 75 dp are expected to snap back, and longer ones to switch state.
		float threshold = MathUtils.convertDpToPx(activity, 75);

		// Dragging up from the resting top by more than the threshold maximizes the layout and
		// moves its top to 0.
		drag(sliding, rest, rest - threshold - 10);
		assertTrue(sliding.isMaximized());
		assertEquals(0, sliding.getY(), 0.5);

		// While maximized, a downward drag of half the threshold snaps back and reports maximized
		// again; one past the threshold minimizes to the resting position.
		drag(sliding, 100, 100 + threshold / 2);
		assertTrue(sliding.isMaximized());
		drag(sliding, 0, threshold + 10);
		assertFalse(sliding.isMaximized());
		assertEquals(rest, sliding.getY(), 0.5);

		// A downward drag from the resting position asks to close, even though 10 px is below the
		// threshold.
		drag(sliding, rest, rest + 10);
		assertEquals(List.of("maximized", "maximized", "minimized", "close"), events);
	}

	private static void drag(SlidingLayout sliding, float from, float to)
	{
		long down = SystemClock.uptimeMillis();
		// A down, one move and an up at the same x replay a drag; idling 1 s lets the snap
		// animation finish before the state is read.
		sliding.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, down, from));
		sliding.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, down, to));
		sliding.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, down, to));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void theDefaultDelegateSwapsBetweenItsHeights()
	{
		SlidingLayout sliding = new SlidingLayout(activity, null);
		show(sliding);
		SlidingLayoutDefaultDelegate delegate = new SlidingLayoutDefaultDelegate(sliding);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Once the looper runs, the delegate has set the layout's height to 200 dp.
		assertEquals((int) MathUtils.convertDpToPx(activity, 200), sliding.getLayoutParams().height);

		final List<String> done = new ArrayList<>();
		// maximize ends at MATCH_PARENT height and minimizeWithoutAnimation returns to 200 dp;
		// each callback runs once its change is done, in call order.
		delegate.maximize(() -> done.add("maximized"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(delegate.isMaximized());
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, sliding.getLayoutParams().height);

		delegate.minimizeWithoutAnimation(() -> done.add("minimized"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(delegate.isMaximized());
		assertEquals((int) MathUtils.convertDpToPx(activity, 200), sliding.getLayoutParams().height);
		assertEquals(List.of("maximized", "minimized"), done);
	}

	@Test
	public void croppableImageMeasuresAndDrawsTheCentreCrop()
	{
		CroppableImageView image = new CroppableImageView(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.src, "@drawable/favorites").build());

		// Unconstrained, the natural size is 160x120, a 4:3 ratio. Exactly 300 wide gives 300*3/4
		// = 225 high; at most 60 high gives 60*4/3 = 80 wide; exactly 60 high also gives 80 when
		// 500 are allowed; within 100x100 the width limits, giving 100x75.
		image.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(160, image.getMeasuredWidth());
		assertEquals(120, image.getMeasuredHeight());
		image.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(225, image.getMeasuredHeight());
		image.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(60, MeasureSpec.AT_MOST));
		assertEquals(80, image.getMeasuredWidth());
		image.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
		assertEquals(80, image.getMeasuredWidth());
		image.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
		assertEquals(100, image.getMeasuredWidth());
		assertEquals(75, image.getMeasuredHeight());

		// Forced to 50x100, a shape unlike 4:3, the image is cropped to fill: opposite corners
		// carry the same colour, so no band is left empty.
		image.measure(MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		image.layout(0, 0, 50, 100);
		Bitmap drawn = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(drawn));
		assertEquals(Color.parseColor("#C2255C"), drawn.getPixel(2, 2));
		assertEquals(Color.parseColor("#C2255C"), drawn.getPixel(47, 97));
	}

	@Test
	public void galleryViewsMadeInCodeStartEmptyAndShowTheTitleGivenLater()
	{
		// Built without XML, the pager's adapter has no pages, and the tile hides its text panel
		// until setTitle gives it a title.
		assertEquals(0, new ImageGalleryPager(activity).getAdapter().getCount());

		ImageTileView tile = ImageTileView.createFromImage(activity, null);
		assertEquals(View.GONE, tile.findViewById(R.id.text_panel).getVisibility());
		tile.setTitle("Women");
		assertEquals(View.VISIBLE, tile.findViewById(R.id.text_panel).getVisibility());
	}

	@Test
	public void aFileThatDoesNotDecodeLoadsAsNoBitmapEvenWhenRotated() throws Exception
	{
		File file = new File(activity.getCacheDir(), "broken.png");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// An empty anonymous subclass makes the instance. A rotation of 90 is set, and three bytes
		// that aren't an image still give a null result rather than an exception.
		BitmapLoaderTask task = new BitmapLoaderTask(file) { };
		task.setRotation(90);

		assertNull(task.execute().get());
	}

	@Test
	public void theBackgroundGradientRunsFromTheCentre()
	{
		View view = new View(activity);
		show(view);
		// The background becomes a ShapeDrawable with a radial shader: the centre pixel is the
		// start colour, white, while the corner is darker, its red below 255.
		ViewUtil.setBackgroundGradient(view, "#FFFFFF", "#000000");
		ShadowLooper.idleMainLooper();

		ShapeDrawable background = (ShapeDrawable) view.getBackground();
		assertTrue(background.getPaint().getShader() instanceof RadialGradient);
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		assertEquals(Color.WHITE, drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2));
		assertTrue(Color.red(drawn.getPixel(0, 0)) < 255);
	}
}
