/*
 * Focused tests of the rules the user-facing jobs rest on. They cover the custom template file
 * format and its refusal of bad input, growing and shrinking custom templates, and the shapes
 * along the octagon and car board edges. They also cover how editor taps cycle cell shapes, colour
 * history order and recovery, which pegs take beads, and how ironed pictures are named or fail to
 * save. file() builds raw bytes and write() stores them in app storage, returning a stream that
 * reads them back.
 */
package com.ixdaro.fusiblebeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppHarness {
	@Test
	public void customTemplateFilesRoundTripAndRefuseWhatTheyCannotRead() throws Exception {
		CustomPegBoardTemplate template = new CustomPegBoardTemplate("pegboard0.pbt");
		// The one-cell template grows to 3 wide and 2 high, and the new cells hold no peg.
		template.expand(2, 1);
		template.setBead(2, 1, Bead.Type.lowerright);
		template.save(RuntimeEnvironment.getApplication().openFileOutput("pegboard0.pbt", 0));
		CustomPegBoardTemplate loaded = new CustomPegBoardTemplate("pegboard0.pbt");
		loaded.load(RuntimeEnvironment.getApplication().openFileInput("pegboard0.pbt"));
		assertEquals(3, loaded.getWidth());
		assertEquals(2, loaded.getHeight());
		// The original cell keeps its peg at (0, 0).
		assertEquals(Bead.Type.none, loaded.getBead(0, 0));
		assertEquals(Bead.Type.empty, loaded.getBead(1, 1));
		assertEquals(Bead.Type.lowerright, loaded.getBead(2, 1));

		// A newer version, a byte that is no bead, and a short file are refused.
		for (byte[] bad : new byte[][] { file(2, 1, 1, 5), file(1, 1, 1, 99), file(1, 2, 1, 5) }) {
			try {
				// Each bad file must throw IOException; no exception, or any other kind, fails the
				// test.
				new CustomPegBoardTemplate("bad.pbt").load(write("bad.pbt", bad));
				fail();
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void customTemplatesExpandAndCollapseOnEitherSide() {
		CustomPegBoardTemplate template = new CustomPegBoardTemplate("pegboard0.pbt");
		// A negative value grows the template to the left, so the original peg moves to column 2.
		template.expand(-2, 0);
		assertEquals(3, template.getWidth());
		assertEquals(Bead.Type.none, template.getBead(2, 0));
		assertEquals(Bead.Type.empty, template.getBead(0, 0));
		template.expand(1, 1);
		assertEquals(4, template.getWidth());
		assertEquals(2, template.getHeight());
		assertEquals(Bead.Type.empty, template.getBead(3, 0));
		template.collapse(2, 0);
		template.collapse(-1, -1);
		// The width goes from 4 to 1 and the height from 2 to 1, and the one cell left is a peg.
		assertEquals(1, template.getWidth());
		assertEquals(1, template.getHeight());
		assertEquals(Bead.Type.none, template.getBead(0, 0));
	}

	@Test
	public void octagonAndCarEdges() {
		PegBoardTemplate octagon = new OctagonPegBoardTemplate();
		// Corner cells outside the octagon hold no peg, and the diagonal edges hold triangles.
		assertEquals(Bead.Type.empty, octagon.getBead(0, 4));
		assertEquals(Bead.Type.upperleft, octagon.getBead(0, 5));
		assertEquals(Bead.Type.upperright, octagon.getBead(12, 0));
		assertEquals(Bead.Type.empty, octagon.getBead(13, 0));
		assertEquals(Bead.Type.lowerleft, octagon.getBead(5, 17));
		assertEquals(Bead.Type.lowerright, octagon.getBead(17, 12));
		assertEquals(Bead.Type.empty, octagon.getBead(17, 13));
		assertEquals(Bead.Type.none, octagon.getBead(6, 0));

		PegBoardTemplate car = new CarPegBoardTemplate();
		// The car board is 20 by 9, with triangles where its outline turns.
		assertEquals(20, car.getWidth());
		assertEquals(9, car.getHeight());
		assertEquals(Bead.Type.upperleft, car.getBead(6, 0));
		assertEquals(Bead.Type.upperright, car.getBead(19, 3));
		assertEquals(Bead.Type.lowerleft, car.getBead(0, 6));
		assertEquals(Bead.Type.lowerright, car.getBead(15, 8));
		assertEquals(Bead.Type.empty, car.getBead(10, 8));
		assertEquals(Bead.Type.none, car.getBead(13, 8));
	}

	@Test
	public void editorCellsCycleThroughTheShapesTheirNeighboursAllow() {
		startApp();
		PegBoardEditorView view = (PegBoardEditorView) createBoard().findViewById(R.id.pegBoardEditor);
		CustomPegBoardTemplate template = (CustomPegBoardTemplate) model().getPegBoardTemplate();

		// In the 3x3 start the peg stays a peg and the corners stay empty.
		tapCell(view, 1, 1);
		tapCell(view, 0, 0);
		assertEquals(Bead.Type.none, template.getBead(1, 1));
		assertEquals(Bead.Type.empty, template.getBead(0, 0));

		// Below the peg: empty, peg, then the triangles with a top edge; the border follows.
		tapCell(view, 1, 2);
		assertEquals(Bead.Type.none, template.getBead(1, 2));
		// Making (1, 2) a peg puts it on the bottom edge, so a row is added to keep the empty
		// border.
		assertEquals(4, template.getHeight());
		tapCell(view, 1, 2);
		assertEquals(Bead.Type.lowerleft, template.getBead(1, 2));
		tapCell(view, 1, 2);
		assertEquals(Bead.Type.lowerright, template.getBead(1, 2));
		tapCell(view, 1, 2);
		assertEquals(Bead.Type.empty, template.getBead(1, 2));
		// Once the cell is empty again, the extra row goes too.
		assertEquals(3, template.getHeight());

		// Growing on the left and top keeps one empty border there too.
		tapCell(view, 0, 1);
		// A peg on the left edge adds a column on the left, moving the original peg to (2, 1).
		assertEquals(4, template.getWidth());
		assertEquals(Bead.Type.none, template.getBead(1, 1));
		assertEquals(Bead.Type.none, template.getBead(2, 1));
		tapCell(view, 1, 1);
		assertEquals(Bead.Type.upperleft, template.getBead(1, 1));
		tapCell(view, 1, 1);
		tapCell(view, 1, 1);
		// After two more taps the new cell is gone, the grid shrinks back to 3 wide, and (1, 1)
		// again holds the original peg.
		assertEquals(3, template.getWidth());
		assertEquals(Bead.Type.none, template.getBead(1, 1));
	}

	@Test
	public void aBoardThatCannotBeSavedSaysSo() {
		startApp();
		PegBoardEditorActivity editor = createBoard();
		// A directory at the board's file name makes the save on Back fail.
		new File(editor.getFilesDir(), "pegboard0.pbt").mkdirs();
		editor.onBackPressed();
		assertEquals(editor.getString(R.string.template_save_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void colourHistoryKeepsTheLatestTenFirst() {
		FusibleBeadsActivity activity = startApp();
		// Eleven colours go in, red 0 to 10, then red 5 again. The history keeps ten, newest
		// first. The repeat moves to the front rather than appearing twice, and red 0, the oldest,
		// drops off.
		for (int red = 0; red <= 10; red++)
			selectColour(activity, red);
		selectColour(activity, 5);
		PopupWindow picker = openPicker(activity);
		int[] expected = { 5, 10, 9, 8, 7, 6, 4, 3, 2, 1 };
		for (int i = 0; i < 10; i++)
			assertEquals(Color.rgb(expected[i], 0, 136), history(picker, i));
	}

	@Test
	public void anUnreadableOrNewerColourHistoryGivesTheDefaultColour() throws Exception {
		// Two bad files: two bytes, too short for an int, and a version-2 header followed by one
		// colour.
		for (byte[] bad : new byte[][] { { 0, 0 }, file(2, Color.RED) }) {
			newProcess();
			// write returns an open stream; it is closed at once because only the file is needed.
			write("custom_colors.dat", bad).close();
			PopupWindow picker = openPicker(startApp());
			assertEquals(Bead.DEFAULT_CUSTOM_COLOR, history(picker, 0));
			assertEquals(Color.WHITE, history(picker, 1));
		}
	}

	@Test
	public void aBadSavedBoardIsLeftOut() throws Exception {
		// pegboard0 claims version 2 and is skipped, while pegboard1 loads. That gives the three
		// built-ins plus one.
		write("pegboard0.pbt", file(2, 1, 1, 5)).close();
		new CustomPegBoardTemplate("pegboard1.pbt").save(RuntimeEnvironment.getApplication().openFileOutput("pegboard1.pbt", 0));
		startApp();
		assertEquals(4, PegBoardTemplateManager.getInstance(RuntimeEnvironment.getApplication()).getTemplates().size());
		assertEquals("pegboard1.pbt", ((CustomPegBoardTemplate) PegBoardTemplateManager.getInstance(RuntimeEnvironment.getApplication()).getTemplates().get(3)).getFileName());
	}

	@Test
	public void beadsGoOnlyOnFreePegs() {
		// The template is set before startApp, so the first load uses the octagon.
		model().setPegBoardTemplate(new OctagonPegBoardTemplate());
		PegBoardView board = (PegBoardView) startApp().findViewById(R.id.pegBoard);
		// (0, 0) holds no peg, (0, 5) is a triangle and (6, 6) is a free peg. Only the last takes
		// the default bead.
		tapPeg(board, 0, 0);
		tapPeg(board, 0, 5);
		tapPeg(board, 6, 6);
		app.get().findViewById(R.id.buttonBlue).performClick();
		// A blue tap on a taken peg leaves the red bead in place.
		tapPeg(board, 6, 6);
		assertEquals(Bead.Type.empty, model().getBead(0, 0).getType());
		assertEquals(Bead.Type.upperleft, model().getBead(0, 5).getType());
		assertEquals(Bead.Type.red, model().getBead(6, 6).getType());
	}

	@Test
	public void ironingTakesTheFirstFreeNameOrSaysItFailed() throws Exception {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fusible Beads");
		folder.mkdirs();
		new File(folder, "FusibleBeads0.png").createNewFile();
		// FusibleBeads0.png already exists, so the first free name has index 1.
		assertEquals("FusibleBeads1.png", ((TextView) iron(startApp()).findViewById(R.id.imageTitle)).getText().toString());

		newProcess();
		new File(folder, "FusibleBeads1.png").delete();
		new File(folder, "FusibleBeads0.png").delete();
		folder.delete();
		// A plain file where the folder should be makes the save fail. The title then shows the
		// failure message in the error colour.
		folder.createNewFile();
		TextView title = (TextView) iron(startApp()).findViewById(R.id.imageTitle);
		assertEquals(title.getContext().getString(R.string.save_fail), title.getText().toString());
		assertEquals(title.getContext().getColor(R.color.errorTextColor), title.getCurrentTextColor());
		// The board is cleared when the picture is left, even after a failed save, so this bead is
		// gone afterwards.
		tapPeg((PegBoardView) app.get().findViewById(R.id.pegBoard), 1, 1);
		((IronedImageActivity) title.getContext()).onBackPressed();
		assertTrue(((IronedImageActivity) title.getContext()).isFinishing());
		assertEquals(Bead.Type.none, model().getBead(1, 1).getType());
	}

	private static PopupWindow openPicker(FusibleBeadsActivity activity) {
		activity.findViewById(R.id.buttonCustom).performClick();
		return picker();
	}

	private static void selectColour(FusibleBeadsActivity activity, int red) {
		// A colour is chosen the way a user does: open the picker, move the red slider, press
		// select.
		slide(openPicker(activity), R.id.seekBarRed, red);
		picker().getContentView().findViewById(R.id.buttonSelect).performClick();
	}

	private static int history(PopupWindow picker, int i) {
		int[] ids = { R.id.buttonHistory0, R.id.buttonHistory1, R.id.buttonHistory2, R.id.buttonHistory3, R.id.buttonHistory4, R.id.buttonHistory5, R.id.buttonHistory6, R.id.buttonHistory7, R.id.buttonHistory8, R.id.buttonHistory9 };
		return colour(picker, ids[i]);
	}

	/** Ints, then one last byte: a template file is version, width, height, then a byte a cell. */
	private static byte[] file(int... ints) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < ints.length - 1; i++)
				out.writeInt(ints[i]);
			// The last value is written as a single byte, the cell. For example, file(1, 1, 1, 5)
			// is three 4-byte ints plus one byte, 13 bytes in all.
			out.writeByte(ints[ints.length - 1]);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bytes.toByteArray();
	}

	private static FileInputStream write(String name, byte[] bytes) throws IOException {
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0);
		out.write(bytes);
		out.close();
		// The writer is closed before the file is opened again, so the caller reads the bytes
		// exactly as written.
		return RuntimeEnvironment.getApplication().openFileInput(name);
	}
}
