/*
 * Robolectric tests of BOFHelper's static helpers against a fully set-up Main activity: copying an
 * asset folder into the files directory and reporting the app's paths, reading the version name,
 * and showing a progress circle and a tap marker in the activity's content frame. Each test starts
 * from a reset GameCore and a fresh activity, and idles the main looper after each UI call before
 * looking at the views.
 */
package com.lantenor.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lantenor.bof.BOFHelper;
import com.lantenor.bof.Main;
import com.lantenor.core.GameCore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BOFHelperTest {

	private Main main;
	private FrameLayout content;

	@Before
	public void setUp() {
		// Clears the shadowed native values that an earlier test may have left in GameCore's
		// static fields.
		GameCore.reset();
		main = Robolectric.buildActivity(Main.class).setup().get();
		// android.R.id.content is the frame holding the activity's own layout, which is where the
		// helpers' views are looked for.
		content = main.findViewById(android.R.id.content);
	}

	@Test
	public void dataPathCopiesTheAssetFolder() throws Exception {
		File copy = new File(main.getFilesDir(), "SD/UI/CCB/select.png");
		// setUpDataPath returns the directory it copied into, here filesDir/SD/UI/CCB.
		assertEquals(copy.getParent(), BOFHelper.setUpDataPath("SD/UI/CCB"));
		// Byte equality with the asset shows the file was really copied, not just created.
		assertArrayEquals(main.getAssets().open("SD/UI/CCB/select.png")
				.readAllBytes(), Files.readAllBytes(copy.toPath()));
		assertEquals(main.getFilesDir().getAbsolutePath(),
				BOFHelper.getDocumentPath());
		assertEquals(main.getCacheDir().getAbsolutePath(),
				BOFHelper.getCacheDir());
	}

	@Test
	public void versionIsTheManifestVersionName() {
		assertEquals("1.0", BOFHelper.getVersion());
	}

	@Test
	public void activityCircleShowsCentredAndHides() {
		BOFHelper.showActivityCircle();
		shadowOf(Looper.getMainLooper()).idle();
		// The newest child of the content frame is expected to be the circle.
		View circle = content.getChildAt(content.getChildCount() - 1);
		assertTrue(circle instanceof ProgressBar);
		assertEquals(Gravity.CENTER,
				((FrameLayout.LayoutParams) circle.getLayoutParams()).gravity);
		// A second show must not add another circle, so the child count has to stay the same.
		int children = content.getChildCount();
		BOFHelper.showActivityCircle();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(children, content.getChildCount());

		BOFHelper.hideActivityCircle();
		shadowOf(Looper.getMainLooper()).idle();
		// Hiding must detach the very view that was shown.
		assertNull(circle.getParent());
	}

	@Test
	public void tapSignalIsCentredAnimatedAndRemoved() {
		final List<View> added = new ArrayList<View>();
		final List<View> removed = new ArrayList<View>();
		// The listener records every add and remove in the content frame, so the test still
		// reaches the tap view after it has been taken away.
		content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				added.add(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				removed.add(child);
			}
		});
		BOFHelper.showTapSignal(100, 80, 2f);
		shadowOf(Looper.getMainLooper()).idle();

		ImageView tap = (ImageView) added.get(0);
		int width = tap.getDrawable().getIntrinsicWidth();
		assertEquals(96, width);
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) tap.getLayoutParams();
		// The margins put the view's centre on the given point: with width 96, leftMargin is 100 -
		// 48 = 52 and topMargin is 80 - 48 = 32.
		assertEquals(100 - width / 2, param.leftMargin);
		assertEquals(80 - width / 2, param.topMargin);
		// only the end of the grow-and-fade takes the view away
		assertEquals(added, removed);
	}
}
