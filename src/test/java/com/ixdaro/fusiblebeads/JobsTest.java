package com.ixdaro.fusiblebeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, each run from the launcher activity. */
public class JobsTest extends AppHarness {
	private static final int[] BUTTONS = { R.id.buttonRed, R.id.buttonYellow, R.id.buttonBlue, R.id.buttonGreen, R.id.buttonOrange, R.id.buttonWhite, R.id.buttonPink, R.id.buttonBrown, R.id.buttonBlack, R.id.buttonCustom, R.id.buttonRemove, R.id.buttonSave };

	@Test
	public void startShowsTheBoardBelowItsButtons() {
		FusibleBeadsActivity activity = startApp();
		assertEquals(20, model().getWidth());
		assertNotNull(model().getBoardImage());
		for (int button : BUTTONS)
			assertTrue(at(activity, button)[1] >= at(activity, R.id.pegBoard)[1] + activity.findViewById(R.id.pegBoard).getHeight());
	}

	@Test
	@Config(qualifiers = "land")
	public void startInLandscapeShowsTheButtonsBesideTheBoard() {
		FusibleBeadsActivity activity = startApp();
		for (int button : BUTTONS)
			assertTrue(at(activity, button)[0] >= at(activity, R.id.pegBoard)[0] + activity.findViewById(R.id.pegBoard).getWidth());
	}

	@Test
	public void backWhileLoadingFinishesOnceLoaded() {
		app = org.robolectric.Robolectric.buildActivity(FusibleBeadsActivity.class).setup();
		FusibleBeadsActivity activity = app.get();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		waitFor(finishing(activity));
		assertNull(activity.findViewById(R.id.pegBoard));
	}

	@Test
	public void layAndRemoveBeads() {
		FusibleBeadsActivity activity = startApp();
		PegBoardView board = (PegBoardView) activity.findViewById(R.id.pegBoard);
		activity.findViewById(R.id.buttonBlue).performClick();
		tapPeg(board, 3, 4);
		assertEquals(Bead.Type.blue, model().getBead(3, 4).getType());
		assertEquals(Color.rgb(30, 79, 216), model().getBoardImage().getPixel(3 * 60 + 41, 4 * 60 + 41));

		activity.findViewById(R.id.buttonRemove).performClick();
		tapPeg(board, 3, 4);
		assertEquals(Bead.Type.none, model().getBead(3, 4).getType());
		assertEquals(Color.rgb(200, 200, 200), model().getBoardImage().getPixel(3 * 60 + 41, 4 * 60 + 41));
	}

	@Test
	public void ironAndSave() throws Exception {
		FusibleBeadsActivity activity = startApp();
		tapPeg((PegBoardView) activity.findViewById(R.id.pegBoard), 0, 0);
		activity.findViewById(R.id.buttonSave).performClick();
		final IronedImageActivity ironed = follow(activity, IronedImageActivity.class).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ironed.findViewById(R.id.imageTitle) != null;
			}
		});
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fusible Beads/FusibleBeads0.png");
		assertEquals("FusibleBeads0.png", ((TextView) ironed.findViewById(R.id.imageTitle)).getText().toString());
		assertTrue(picture.isFile());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getAbsolutePath()));
		assertNotNull(((ImageView) ironed.findViewById(R.id.ironedImageView)).getDrawable());

		ironed.findViewById(R.id.ironedImageView).performClick();
		assertTrue(ironed.isFinishing());
		assertEquals(Bead.Type.none, model().getBead(0, 0).getType());
	}

	@Test
	public void clearTheBoard() {
		FusibleBeadsActivity activity = startApp();
		tapPeg((PegBoardView) activity.findViewById(R.id.pegBoard), 5, 5);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_clear));
		waitForBoard(activity);
		assertEquals(Bead.Type.none, model().getBead(5, 5).getType());
	}

	@Test
	public void chooseAPegBoard() {
		FusibleBeadsActivity activity = startApp();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_select));
		Activity select = follow(activity, SelectPegBoardActivity.class).get();
		GridView grid = (GridView) select.findViewById(R.id.thumbnailGrid);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(select.isFinishing());

		app.pause().stop().restart().start().resume();
		waitForBoard(activity);
		assertTrue(model().getPegBoardTemplate() instanceof OctagonPegBoardTemplate);
		assertEquals(18 * 60 + 15, model().getBoardImage().getWidth());
	}

	private static int[] at(Activity activity, int id) {
		int[] at = new int[2];
		activity.findViewById(id).getLocationInWindow(at);
		return at;
	}

	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}
}
