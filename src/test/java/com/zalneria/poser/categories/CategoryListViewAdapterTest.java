package com.zalneria.poser.categories;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.poser.PoserApplication;
import com.zalneria.poser.R;
import com.zalneria.poser.host.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class CategoryListViewAdapterTest
{
	@Test
	public void eachRowShowsTheCategoryImageTitleAndPoseCount() throws Exception
	{
		PoserApplication application = (PoserApplication) RuntimeEnvironment.getApplication();
		try (InputStream zip = new FileInputStream(new File(UpdateServer.FOLDER, "Portrait.zip")))
		{
			application.getModuleManager().importModule(zip);
		}
		CategoryListViewAdapter adapter = new CategoryListViewAdapter(application, application.getModuleManager().listTopLevelCategories());

		FrameLayout parent = new FrameLayout(application);
		assertEquals(2, adapter.getCount());
		android.view.View row = adapter.getView(1, null, parent);
		assertEquals("Men", ((TextView) row.findViewById(R.id.category_title)).getText().toString());
		assertEquals("4 poses", ((TextView) row.findViewById(R.id.category_extra_info)).getText().toString());
		BitmapDrawable image = (BitmapDrawable) ((ImageView) row.findViewById(R.id.category_image)).getDrawable();
		assertEquals(application.getResources().getDisplayMetrics().widthPixels, image.getBitmap().getWidth());
	}
}
