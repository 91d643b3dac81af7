/*
 * End-to-end tests, one for each thing a user does with the app. They cover laying and removing
 * beads, ironing and saving a picture, and choosing, creating, editing, tracing, deleting and
 * reloading peg boards. They also cover zooming and panning and picking custom colours. Each test
 * starts from the launcher activity through AppHarness. Results are checked through the shared
 * board model, files in app or external storage, toasts and view positions on screen. Several
 * tests hold the AssetManager's monitor to keep a background thread waiting while the main thread
 * recreates an activity or presses Back, then release it and wait for the result.
 */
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, each run from the launcher activity. */
public class JobsTest extends AppHarness {
	/**
	 * These are all the buttons the layout tests expect next to the board. Both layout tests check
	 * that each one lies wholly past the board's edge.
	 */
	private static final int[] BUTTONS = { R.id.buttonRed, R.id.buttonYellow, R.id.buttonBlue, R.id.buttonGreen, R.id.buttonOrange, R.id.buttonWhite, R.id.buttonPink, R.id.buttonBrown, R.id.buttonBlack, R.id.buttonCustom, R.id.buttonRemove, R.id.buttonSave };

	@Test
	public void startShowsTheButtonsBelowTheBoard() {
		FusibleBeadsActivity activity = startApp();
		// The default board is 20 pegs wide, and its image must already exist once the board is
		// shown.
		assertEquals(20, model().getWidth());
		assertNotNull(model().getBoardImage());
		// In portrait, each button's top must be at or below the board's bottom edge, in window
		// coordinates.
		for (int button : BUTTONS)
			assertTrue(at(activity, button)[1] >= at(activity, R.id.pegBoard)[1] + activity.findViewById(R.id.pegBoard).getHeight());
	}

	@Test
	@Config(qualifiers = "land")
	public void startInLandscapeShowsTheButtonsBesideTheBoard() {
		FusibleBeadsActivity activity = startApp();
		// In landscape the check is on x: each button must start at or to the right of the board's
		// right edge.
		for (int button : BUTTONS)
			assertTrue(at(activity, button)[0] >= at(activity, R.id.pegBoard)[0] + activity.findViewById(R.id.pegBoard).getWidth());
	}

	@Test
	public void backWhileLoadingFinishesOnceLoaded() {
		app = Robolectric.buildActivity(FusibleBeadsActivity.class);
		FusibleBeadsActivity activity = app.get();
		// Holding the resources keeps the loader thread at its first read until Back is pressed.
		synchronized (activity.getAssets()) {
			app.setup();
			// Back pressed while the loader is held must not finish the activity at once. It
			// finishes by itself once the loader lets go.
			activity.onBackPressed();
			assertFalse(activity.isFinishing());
		}
		waitFor(finishing(activity));
		// The board view never appears, so the finished activity did not go on to show the board.
		assertNull(activity.findViewById(R.id.pegBoard));
	}

	@Test
	public void aBoardTooBigForMemoryShowsOutOfMemory() throws Exception {
		CustomPegBoardTemplate tall = new CustomPegBoardTemplate("pegboard0.pbt");
		// The one-cell template grows 300000 cells downward. The board it asks for is too big, and
		// the app must answer with the out-of-memory toast and finish.
		tall.expand(0, 300000);
		model().setPegBoardTemplate(tall);
		app = Robolectric.buildActivity(FusibleBeadsActivity.class).setup();
		waitFor(finishing(app.get()));
		assertEquals(app.get().getString(R.string.out_of_memory), ShadowToast.getTextOfLatestToast());

		// A saved board too big to load is refused the same way.
		newProcess();
		ShadowToast.reset();
		DataOutputStream saved = new DataOutputStream(app.get().openFileOutput("pegboard1.pbt", 0));
		// Only a header is written: version 1, a width of Integer.MAX_VALUE and a height of 1,
		// with no cell bytes. The test expects the out-of-memory message for this file, not a read
		// error.
		saved.writeInt(1);
		saved.writeInt(Integer.MAX_VALUE);
		saved.writeInt(1);
		saved.close();
		app = Robolectric.buildActivity(FusibleBeadsActivity.class).setup();
		waitFor(finishing(app.get()));
		assertEquals(app.get().getString(R.string.out_of_memory), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void turningTheScreenWhileLoadingOrIroningStillShowsTheResult() {
		app = Robolectric.buildActivity(FusibleBeadsActivity.class);
		// Holding the resources keeps the loader thread busy while the activity is recreated.
		synchronized (app.get().getAssets()) {
			app.setup();
			// The activity is recreated while the loader is held, so the result arrives after the
			// new instance exists. waitForBoard on app.get() checks that the new instance shows
			// the board.
			app.recreate();
		}
		FusibleBeadsActivity activity = waitForBoard(app.get());

		activity.findViewById(R.id.buttonSave).performClick();
		// The activity is built by hand rather than with follow, so that its setup can run inside
		// the lock below.
		ActivityController<IronedImageActivity> ironing = Robolectric.buildActivity(IronedImageActivity.class, shadowOf(activity).getNextStartedActivity());
		// The same hold is used for the ironer: the ironing activity is recreated while its work
		// is blocked, and the new instance must still show the picture.
		synchronized (activity.getAssets()) {
			ironing.setup();
			ironing.recreate();
		}
		waitForPicture(ironing.get());
	}

	@Test
	public void layAndRemoveBeads() {
		FusibleBeadsActivity activity = startApp();
		PegBoardView board = (PegBoardView) activity.findViewById(R.id.pegBoard);
		activity.findViewById(R.id.buttonBlue).performClick();
		tapPeg(board, 3, 4);
		assertEquals(Bead.Type.blue, model().getBead(3, 4).getType());
		// The board image is checked as well as the model, so a model change that is never drawn
		// fails here.
		assertEquals(Color.rgb(30, 79, 216), model().getBoardImage().getPixel(3 * 60 + 41, 4 * 60 + 41));

		activity.findViewById(R.id.buttonRemove).performClick();
		tapPeg(board, 3, 4);
		assertEquals(Bead.Type.none, model().getBead(3, 4).getType());
		// After removal, the same pixel of the board image goes back to the plain colour checked
		// here.
		assertEquals(Color.rgb(200, 200, 200), model().getBoardImage().getPixel(3 * 60 + 41, 4 * 60 + 41));
	}

	@Test
	public void ironAndSave() throws Exception {
		FusibleBeadsActivity activity = startApp();
		// No colour button is pressed first, so the bead comes from the default selection. The
		// saved PNG's pixel is checked against that colour.
		tapPeg((PegBoardView) activity.findViewById(R.id.pegBoard), 0, 0);
		IronedImageActivity ironed = iron(activity);
		// The picture folder is empty in a fresh run, so the first save takes index 0.
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fusible Beads/FusibleBeads0.png");
		assertEquals("FusibleBeads0.png", ((TextView) ironed.findViewById(R.id.imageTitle)).getText().toString());
		assertEquals(Color.rgb(224, 32, 32), BitmapFactory.decodeStream(new FileInputStream(picture)).getPixel(16, 16));
		// The saved path must have been handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getAbsolutePath()));
		assertNotNull(((ImageView) ironed.findViewById(R.id.ironedImageView)).getDrawable());

		// Tapping the picture closes it, and the board comes back empty, because finishing the
		// ironed picture clears the beads.
		ironed.findViewById(R.id.ironedImageView).performClick();
		assertTrue(ironed.isFinishing());
		assertEquals(Bead.Type.none, model().getBead(0, 0).getType());
	}

	@Test
	public void clearTheBoard() {
		FusibleBeadsActivity activity = startApp();
		tapPeg((PegBoardView) activity.findViewById(R.id.pegBoard), 5, 5);
		// clickMenuItem returns whether the item was handled. Clearing reloads the board, hence
		// the wait before checking.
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
		// With no saved custom boards there are exactly three templates, the built-in ones.
		assertEquals(3, grid.getAdapter().getCount());
		// Position 1 is expected to be the octagon template, as checked after returning.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(select.isFinishing());

		returnToBoard();
		assertTrue(model().getPegBoardTemplate() instanceof OctagonPegBoardTemplate);
		// The image width checks that the new board was actually loaded and drawn, not only set in
		// the model.
		assertEquals(18 * 60 + 15, model().getBoardImage().getWidth());
	}

	@Test
	public void zoomAndPan() {
		FusibleBeadsActivity activity = startApp();
		PegBoardView board = (PegBoardView) activity.findViewById(R.id.pegBoard);
		float x = board.getWidth() / 2f, y = board.getHeight() / 2f;
		// pitch is the distance on screen between neighbouring pegs at 1x zoom.
		float pitch = peg(board, 1, 0)[0] - peg(board, 0, 0)[0];

		// Spreading from a 40- to a 2000-pixel span asks for far more zoom than the limit allows,
		// so the zoom ends clamped.
		pinch(board, x, y, 40, 2000);
		// At the 5x limit, five pegs' width on screen is one peg on the board.
		tap(board, x, y);
		tap(board, x + 5 * pitch, y);
		// beads() scans column by column, so two beads in one row come back left one first.
		int[] first = beads().get(0), second = beads().get(1);
		assertEquals(2, beads().size());
		assertEquals(first[0] + 1, second[0]);
		assertEquals(first[1], second[1]);

		// A drag of five pegs' width on screen pans the board by one peg, and places nothing.
		touch(board, MotionEvent.ACTION_DOWN, x, y);
		touch(board, MotionEvent.ACTION_MOVE, x + 5 * pitch, y);
		touch(board, MotionEvent.ACTION_UP, x + 5 * pitch, y);
		assertEquals(2, beads().size());
		tap(board, x, y);
		// The board moved right by one peg, so the same screen point now hits the peg one to the
		// left. That new bead becomes the first in the list.
		assertEquals(first[0] - 1, beads().get(0)[0]);

		// Pinching back from 2000 to 40 pixels brings the zoom down to its lower limit.
		pinch(board, x, y, 2000, 40);
		// Back at 1x, one peg's width on screen is one peg.
		activity.findViewById(R.id.buttonGreen).performClick();
		tapPeg(board, 0, 0);
		// One pitch right of peg (0, 0) hits peg (1, 0) only if zoom and pan both came back to the
		// start.
		tap(board, peg(board, 0, 0)[0] + pitch, peg(board, 0, 0)[1]);
		assertEquals(Bead.Type.green, model().getBead(1, 0).getType());
	}

	@Test
	public void customColour() throws Exception {
		FusibleBeadsActivity activity = startApp();
		activity.findViewById(R.id.buttonCustom).performClick();
		// picker() returns the latest popup window the app showed.
		PopupWindow picker = picker();
		assertTrue(picker.isShowing());
		// At the default screen size the picker has no history drawer;
		// squeezedColourPickerHasAHistoryDrawer covers the cramped layout.
		assertNull(picker.getContentView().findViewById(R.id.slidingDrawer));
		// With no saved history, the first slot shows the default custom colour and the last shows
		// white.
		assertEquals(Bead.DEFAULT_CUSTOM_COLOR, colour(picker, R.id.buttonHistory0));
		assertEquals(Color.WHITE, colour(picker, R.id.buttonHistory9));

		slide(picker, R.id.seekBarRed, 10);
		slide(picker, R.id.seekBarGreen, 200);
		slide(picker, R.id.seekBarBlue, 30);
		int colour = Color.rgb(10, 200, 30);
		// The label next to each slider shows its value in decimal.
		assertEquals("200", ((TextView) picker.getContentView().findViewById(R.id.textViewGreen)).getText().toString());
		assertEquals(colour, colour(picker, R.id.buttonSelect));

		// After a pause and resume the picker comes back.
		app.pause();
		assertFalse(picker.isShowing());
		app.resume();
		// The picker is looked up again, because the popup shown after resume may be a new window.
		picker = picker();
		assertTrue(picker.isShowing());

		picker.getContentView().findViewById(R.id.buttonSelect).performClick();
		assertFalse(picker.isShowing());
		assertEquals(colour, model().getSelectedBead().getCustomColor());
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.buttonCustom)).getDrawable()).getBitmap();
		// The button's icon is sampled 10 pixels below its centre, and it must show the new colour
		// there.
		assertEquals(colour, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2 + 10));
		// The history file starts with a version int, 1, followed by colours newest first. The new
		// colour therefore comes before the old default.
		DataInputStream history = new DataInputStream(activity.openFileInput("custom_colors.dat"));
		assertEquals(1, history.readInt());
		assertEquals(colour, history.readInt());
		assertEquals(Bead.DEFAULT_CUSTOM_COLOR, history.readInt());
		history.close();

		tapPeg((PegBoardView) activity.findViewById(R.id.pegBoard), 2, 2);
		assertEquals(Bead.Type.custom, model().getBead(2, 2).getType());
		// The custom bead is drawn on the board image in the chosen colour, not in a fixed one.
		assertEquals(colour, model().getBoardImage().getPixel(2 * 60 + 41, 2 * 60 + 45));
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp-land")
	public void squeezedColourPickerHasAHistoryDrawer() {
		FusibleBeadsActivity activity = startApp();
		activity.findViewById(R.id.buttonCustom).performClick();
		// Pending main-looper work runs before the popup is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow picker = picker();
		assertTrue(picker.isShowing());
		SlidingDrawer drawer = (SlidingDrawer) picker.getContentView().findViewById(R.id.slidingDrawer);
		assertNotNull(drawer);
		ImageView arrow = (ImageView) picker.getContentView().findViewById(R.id.arrow);
		drawer.open();
		// The arrow points down while the drawer is open and up once it is closed.
		assertTrue(sameImage(arrow, R.drawable.down));
		drawer.close();
		assertTrue(sameImage(arrow, R.drawable.up));
	}

	@Test
	public void createAPegBoard() throws Exception {
		FusibleBeadsActivity activity = startApp();
		// An empty file already holds the first name, so the new board must skip to pegboard1.
		activity.openFileOutput("pegboard0.pbt", 0).close();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_create));
		follow(activity, PegBoardEditorActivity.class);
		// Creating a board makes it the model's current template at once, before anything is
		// saved.
		CustomPegBoardTemplate created = (CustomPegBoardTemplate) model().getPegBoardTemplate();
		assertEquals("pegboard1.pbt", created.getFileName());
		assertTrue(PegBoardTemplateManager.getInstance(activity).getTemplates().contains(created));

		// A second board made before the first is saved takes the next name.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_create));
		// The second board takes the next free name, even though nothing has been written to
		// pegboard1.pbt yet.
		assertEquals("pegboard2.pbt", ((CustomPegBoardTemplate) model().getPegBoardTemplate()).getFileName());
	}

	@Test
	public void editAPegBoard() throws Exception {
		FusibleBeadsActivity activity = startApp();
		PegBoardEditorActivity editor = createBoard();
		PegBoardEditorView view = (PegBoardEditorView) editor.findViewById(R.id.pegBoardEditor);
		CustomPegBoardTemplate template = (CustomPegBoardTemplate) model().getPegBoardTemplate();
		// A new board starts as a 3x3 grid: one peg in the middle with an empty border around it.
		assertEquals(3, template.getWidth());
		// The cell right of the peg becomes a peg, and the grid grows to keep an empty border.
		tapCell(view, 2, 1);
		assertEquals(4, template.getWidth());
		assertEquals(Bead.Type.none, template.getBead(2, 1));

		// The editor's controls are sized from a tenth of the shorter side of the view. This tap
		// near the bottom-right corner saves the board and closes the editor.
		float edge = Math.min(view.getWidth(), view.getHeight()) / 10f;
		tap(view, view.getWidth() - edge / 2 - edge / 10, view.getHeight() - edge / 2 - edge / 10);
		assertTrue(editor.isFinishing());
		CustomPegBoardTemplate saved = new CustomPegBoardTemplate("check");
		saved.load(activity.openFileInput(template.getFileName()));
		// The board is saved without its empty border. The 4x3 grid holding two pegs in a row
		// becomes 2x1.
		assertEquals(2, saved.getWidth());
		assertEquals(1, saved.getHeight());

		returnToBoard();
		// On return, the board model loads the edited template, at its new size.
		assertEquals(2, model().getWidth());
		assertEquals(1, model().getHeight());
	}

	@Test
	public void traceAPicture() throws Exception {
		FusibleBeadsActivity activity = startApp();
		PegBoardEditorActivity editor = createBoard();
		PegBoardEditorView view = (PegBoardEditorView) editor.findViewById(R.id.pegBoardEditor);
		float edge = Math.min(view.getWidth(), view.getHeight()) / 10f;
		// A tap near the top-left corner asks for a picture to trace, through a get-content
		// request for any image type.
		tap(view, edge / 2 + edge / 10, edge / 2 + edge / 10);
		IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());

		File picture = new File(editor.getCacheDir(), "picture.png");
		FileOutputStream output = new FileOutputStream(picture);
		// A blank 40x30 PNG is written to the cache directory, and its file URI comes back as if
		// the user had picked it.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, output);
		output.close();
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(40, model().getEditorBackground().getWidth());

		// A file that does not exist produces the background error toast, and the test goes on
		// normally.
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(editor.getCacheDir(), "missing.png"))));
		assertEquals(editor.getString(R.string.background_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAPegBoard() throws Exception {
		FusibleBeadsActivity activity = startApp();
		// Backing out of the editor saves the new board to its file.
		createBoard().onBackPressed();
		CustomPegBoardTemplate custom = (CustomPegBoardTemplate) model().getPegBoardTemplate();
		assertTrue(new File(activity.getFilesDir(), custom.getFileName()).isFile());
		returnToBoard();

		// Deleting removes the file and the template and falls back to the default template; the
		// board reloads, hence the wait.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_delete));
		waitForBoard(activity);
		assertFalse(new File(activity.getFilesDir(), custom.getFileName()).exists());
		assertFalse(PegBoardTemplateManager.getInstance(activity).getTemplates().contains(custom));
		assertTrue(model().getPegBoardTemplate() instanceof DefaultPegBoardTemplate);
	}

	@Test
	public void savedBoardsComeBack() throws Exception {
		CustomPegBoardTemplate saved = new CustomPegBoardTemplate("pegboard3.pbt");
		// The file is saved before startApp, so the template manager, cleared by newProcess, finds
		// it on its first load.
		saved.expand(2, 1);
		saved.save(RuntimeEnvironment.getApplication().openFileOutput("pegboard3.pbt", 0));
		FusibleBeadsActivity activity = startApp();
		shadowOf(activity).clickMenuItem(R.id.menu_select);
		Activity select = follow(activity, SelectPegBoardActivity.class).get();
		GridView grid = (GridView) select.findViewById(R.id.thumbnailGrid);
		// Three built-in templates plus the saved one, which is listed after them.
		assertEquals(4, grid.getAdapter().getCount());
		CustomPegBoardTemplate loaded = (CustomPegBoardTemplate) grid.getAdapter().getItem(3);
		assertEquals("pegboard3.pbt", loaded.getFileName());
		assertEquals(3, loaded.getWidth());
		// Cell (2, 1) was added by expand, so it holds no peg.
		assertEquals(Bead.Type.empty, loaded.getBead(2, 1));
	}

	@Test
	public void editAndDeleteOnlyForCustomBoards() {
		FusibleBeadsActivity activity = startApp();
		// A RoboMenu lets the test read each item's enabled state after onPrepareOptionsMenu.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_edit).isEnabled());
		assertFalse(menu.findItem(R.id.menu_delete).isEnabled());

		createBoard().onBackPressed();
		returnToBoard();
		// The same menu is prepared again, now that a custom board is current.
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_edit).isEnabled());
		assertTrue(menu.findItem(R.id.menu_delete).isEnabled());
	}

	/**
	 * Every cell holding a bead is listed, scanning column by column, so cells in one row come out
	 * left to right.
	 */
	private static List<int[]> beads() {
		List<int[]> beads = new ArrayList<int[]>();
		for (int i = 0; i < model().getWidth(); i++)
			for (int j = 0; j < model().getHeight(); j++)
				if (model().getBead(i, j).getType() != Bead.Type.none)
					beads.add(new int[] { i, j });
		return beads;
	}

	private static void pinch(View view, float x, float y, float fromSpan, float toSpan) {
		long now = SystemClock.uptimeMillis();
		int steps = 10;
		for (int step = 0; step <= steps + 1; step++) {
			// For example, pinching from 40 to 2000: step 5 gives a half-span of (40 + 1960 × 5 /
			// 10) / 2 = 510, so the fingers are at x − 510 and x + 510. Steps past 10 keep the
			// final span.
			float half = (fromSpan + (toSpan - fromSpan) * Math.min(step, steps) / steps) / 2;
			// Step 0 puts the second finger down and step 11 lifts it; pointer index 1 goes into
			// the action's index bits. Steps 1 to 10 are moves.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : step > steps ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			if (step == 0)
				touch(view, MotionEvent.ACTION_DOWN, x - half, y);
			MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
			ids[1].id = 1;
			ids[0].id = 0;
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = x - half;
			at[1].x = x + half;
			at[0].y = at[1].y = y;
			// All events share the one down time, and event times advance 20 ms a step.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The first finger lifts where it last stood, half the final span left of centre.
		touch(view, MotionEvent.ACTION_UP, x - toSpan / 2, y);
	}

	private static boolean sameImage(ImageView view, int drawable) {
		// The two bitmaps are compared pixel by pixel, so the arrow must show exactly the named
		// resource.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(((BitmapDrawable) view.getResources().getDrawable(drawable)).getBitmap());
	}

	private static int[] at(Activity activity, int id) {
		int[] at = new int[2];
		// This is the view's top-left corner in window coordinates.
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
