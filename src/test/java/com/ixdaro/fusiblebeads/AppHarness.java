/*
 * Base class for the Robolectric tests. Each test starts with the app's static singletons cleared,
 * launches the launcher activity and drives it through clicks, touches and hand-offs between
 * activities. Loading and ironing run on real background threads. waitFor polls a condition while
 * idling the main looper so that their posted results can land. waitForBoard and waitForPicture
 * build on it, using the views that appear once that work ends. follow builds the next activity
 * from the intent the last one started, and peg and tapCell turn board and editor coordinates into
 * screen points.
 */
package com.ixdaro.fusiblebeads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as a person does: from the launcher activity, with its loader and ironer threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected ActivityController<FusibleBeadsActivity> app;

	@Before
	public void newProcess() {
		// Each test is a fresh start of the app, so its singletons begin empty.
		ReflectionHelpers.setStaticField(PegBoardModel.class, "instance", null);
		ReflectionHelpers.setStaticField(PegBoardTemplateManager.class, "instance", null);
		ReflectionHelpers.setStaticField(FusibleBeadsActivity.class, "starter", null);
		ReflectionHelpers.setStaticField(IronedImageActivity.class, "ironer", null);
	}

	protected FusibleBeadsActivity startApp() {
		// setup takes the activity through create, start and resume. The board view exists only
		// once the loader has finished, hence the wait.
		app = Robolectric.buildActivity(FusibleBeadsActivity.class).setup();
		return waitForBoard(app.get());
	}

	/** Creates a peg board from the menu, which opens it in the editor. */
	protected PegBoardEditorActivity createBoard() {
		shadowOf(app.get()).clickMenuItem(R.id.menu_create);
		// clickMenuItem only records the intent that was started; follow builds the editor from
		// that intent.
		return follow(app.get(), PegBoardEditorActivity.class).get();
	}

	/** Comes back to the board from another activity, and waits for it to load. */
	protected FusibleBeadsActivity returnToBoard() {
		// The same activity instance goes through leaving and coming back. That is when it reloads
		// the board, so the wait follows.
		app.pause().stop().restart().start().resume();
		return waitForBoard(app.get());
	}

	/** Irons the board with the save button, and waits for the picture to be shown. */
	protected static IronedImageActivity iron(FusibleBeadsActivity activity) {
		activity.findViewById(R.id.buttonSave).performClick();
		return waitForPicture(follow(activity, IronedImageActivity.class).get());
	}

	protected static IronedImageActivity waitForPicture(final IronedImageActivity ironed) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The title view being present is taken as the sign that ironing has ended and the
				// result layout is shown.
				return ironed.findViewById(R.id.imageTitle) != null;
			}
		});
		return ironed;
	}

	protected static FusibleBeadsActivity waitForBoard(final FusibleBeadsActivity activity) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A width above zero means the board has also been laid out, so peg positions
				// computed from it are meaningful.
				return activity.findViewById(R.id.pegBoard) != null && activity.findViewById(R.id.pegBoard).getWidth() > 0;
			}
		});
		return activity;
	}

	/** Lets the app's threads finish and the main looper run what they hand to it. */
	protected static void waitFor(Callable<Boolean> done) {
		// A 30-second limit turns a background thread that never finishes into a failed assertion
		// rather than a hung run.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!done.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(5);
				// Idling after the sleep runs whatever the background threads posted to the main
				// looper meanwhile. Without it the condition could never become true.
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static PegBoardModel model() {
		return PegBoardModel.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Builds and starts the activity that the given one started last. */
	protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The assertion message is the class that was actually started, so a wrong hand-off is
		// easy to read in the failure.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	protected static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Where peg (i, j) shows on the unzoomed board. */
	protected static float[] peg(PegBoardView board, int i, int j) {
		RectF client = ReflectionHelpers.getField(board, "clientRect");
		Rect image = model().getBoardRect();
		// The scale maps board-image pixels to view pixels, and a peg's centre is the mortar
		// offset plus i and a half peg widths. For example, if the view shows the image at half
		// size, scale is 0.5 and every image x is halved before being added to client.left.
		float scale = client.width() / image.width();
		return new float[] { client.left + (PegBoardModel.NORMAL_MORTAR_LEFT + (i + 0.5f) * model().getPegWidth()) * scale,
				client.top + (PegBoardModel.NORMAL_MORTAR_TOP + (j + 0.5f) * model().getPegHeight()) * scale };
	}

	/** Where cell (x, y) shows in the editor. */
	protected static void tapCell(PegBoardEditorView view, int x, int y) {
		RectF grid = ReflectionHelpers.getField(view, "clientRect");
		// Editor cells are taken as 32 pixels square from the grid's top-left corner, and the tap
		// lands at a cell's centre. Cell (2, 1), for example, is tapped at left + 80, top + 48.
		tap(view, grid.left + x * 32 + 16, grid.top + y * 32 + 16);
	}

	protected static PopupWindow picker() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected static int colour(PopupWindow picker, int id) {
		// The colour is read from the view's background, which must be a ColorDrawable or the cast
		// fails.
		return ((ColorDrawable) picker.getContentView().findViewById(id).getBackground()).getColor();
	}

	/** Moves a slider of the colour picker as a finger does. */
	protected static void slide(PopupWindow picker, int id, int value) {
		SeekBar bar = (SeekBar) picker.getContentView().findViewById(id);
		bar.setProgress(value);
		// setProgress reports the change as not coming from the user. The listener is called again
		// with fromUser true, as a drag would report it.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, value, true);
	}

	protected static void tapPeg(PegBoardView board, int i, int j) {
		float[] at = peg(board, i, j);
		tap(board, at[0], at[1]);
	}
}
