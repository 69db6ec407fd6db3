package com.zalneria.poser;

import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneria.poser.host.Device;
import com.zalneria.poser.module.Image;
import com.zalneria.poser.host.UpdateServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The app's content for the tests (the Portrait module that the update server stand-in serves), and its screens. */
public class Content
{
	static final long PORTRAIT_LAST_MODIFIED = 1765497600000L;

	static PoserApplication application()
	{
		// Robolectric creates the application from the manifest, so this cast holds only while
		// PoserApplication is the manifest's application class.
		return (PoserApplication) RuntimeEnvironment.getApplication();
	}

	/** A zip archive of one entry with the given text. */
	public static byte[] zip(String name, String content) throws IOException
	{
		// The zip stream must close, at the end of the try block, before toByteArray; otherwise
		// the archive's closing records are missing.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			zip.putNextEntry(new ZipEntry(name));
			zip.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	public static PoserApplication installPortrait() throws IOException
	{
		// The try block closes the archive stream even if the import throws.
		try (InputStream zip = new FileInputStream(new File(UpdateServer.FOLDER, "Portrait.zip")))
		{
			application().getModuleManager().importModule(zip);
		}
		return application();
	}

	/** Opens the main screen over the Portrait module, as StartupActivity does. */
	static MainActivity openMain() throws Exception
	{
		// The library's broadcasts outlive each test's application: each test starts with its own.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// Static field, so the receiver is null; clearing it makes the next getInstance build a
		// manager for this test's application.
		instance.set(null, null);

		// Installs only when content is missing, so a test that already installed and changed the
		// module keeps its changes.
		if (!application().isMainContentAvailable())
			installPortrait();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle();
		return activity;
	}

	/** Lets the screen's animations run to their end. */
	static void animate()
	{
		// Runs everything that falls due within one second of looper time; an animation longer
		// than that would not finish.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Device.settle();
	}

	static List<String> drawerItems(MainActivity activity)
	{
		ListView menu = activity.findViewById(R.id.menu_list);
		ListAdapter adapter = menu.getAdapter();
		List<String> titles = new ArrayList<>();
		// With a null convertView, each row is built fresh; every row is taken to be a TextView.
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((TextView) adapter.getView(i, null, menu)).getText().toString());
		return titles;
	}

	/** Opens the drawer with the menu key and taps the item. */
	static void clickDrawerItem(MainActivity activity, String title)
	{
		// The menu key toggles the drawer, so it is pressed only while the drawer is closed.
		if (!activity.isDrawerOpen())
			pressMenuKey(activity);
		// The title must be a drawer item; indexOf gives -1 otherwise.
		tapRow(activity.findViewById(R.id.menu_list), drawerItems(activity).indexOf(title));
	}

	/** Presses the menu key as a device sends it: down, then up. */
	static void pressMenuKey(MainActivity activity)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	static void tapRow(ListView list, int position)
	{
		// Scrolls the row into view so it has a child view; the short idle lets the layout pass
		// run.
		list.setSelection(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Children are counted from the first visible row: position 5 with first visible 3 is
		// child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Device.settle();
	}

	/** Taps the gallery tile of the image. */
	static void tapTile(View root, Image image)
	{
		// Identity match on the Image stored in the tile's tag.
		if (root.getTag(R.id.tag_gallery_image) == image)
			root.performClick();
		else if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				tapTile(((ViewGroup) root).getChildAt(i), image);
		// The recursion visits every view and taps each matching tile, not only the first; settle
		// runs after every view visited.
		Device.settle();
	}

	/** The texts that the view shows. */
	static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<>();
		// isShown leaves out views hidden themselves or by an ancestor; empty texts are skipped.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
