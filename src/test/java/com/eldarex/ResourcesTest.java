/*
 * Checks under Robolectric that the generated R ids resolve against the loaded resources: the
 * package name, a shelf layout with its footer button, a decodable drawable, an integer value, and
 * an asset. Any id that points at a missing resource fails here with an exception or an assertion.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.wts.highlightsgeniesmag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The R that aapt makes and the resource apk load together: a layout inflates, art decodes, assets open. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void resourcesLoad() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("com.wts.highlightsgeniesmag", app.getPackageName());
		View shelfItem = LayoutInflater.from(app).inflate(R.layout.shelf_grid_item, null);
		assertNotNull((Button) shelfItem.findViewById(R.id.b_footer));
		assertNotNull(BitmapFactory.decodeResource(app.getResources(), R.drawable.cover));
		assertEquals(4, app.getResources().getInteger(R.integer.app_database_version));
		// The asset stream is opened and closed at once; opening it only proves that the file
		// exists.
		app.getAssets().open("files_help/help_design.html").close();
	}
}
