package com.fentanex.multiplication_table;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import standin.AppDriver;
import welritor.dev.EngineCore.Group;
import welritor.dev.EngineCore.TextFile;

/**
 * Runs the app through the stand-ins and reads what its screens show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected final AppDriver app = new AppDriver();

	@After
	public void finishApp() {
		// Finishing after every test lets the next test start from a fresh activity and engine.
		app.finish();
	}

	/** Writes an app file before the app starts, as an earlier run would have left it. */
	protected static void saveFile(String name, String... lines) throws Exception {
		java.io.FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0);
		// Lines are joined by "\n" with no trailing newline. Mode 0 overwrites any earlier
		// contents.
		out.write(String.join("\n", lines).getBytes("UTF-8"));
		out.close();
	}

	/** The app file's lines; none while it is missing. */
	protected List<String> file(String name) {
		try {
			return TextFile.readTextFile(name);
		} catch (java.io.FileNotFoundException e) {
			// A missing file reads as empty, so fileShows can keep polling before the first write.
			return new ArrayList<>();
		}
	}

	/**
	 * Waits until the app file holds what the condition expects: the GL thread writes files after
	 * changing the state that a test waits for.
	 */
	protected boolean fileShows(String name, java.util.function.Predicate<List<String>> condition) {
		return eventually(() -> condition.test(file(name)));
	}

	protected static <T> T field(Object object, String name) {
		return ReflectionHelpers.getField(object, name);
	}

	private List<MenuRGroup> shownMenuLines() {
		List<MenuRGroup> lines = new ArrayList<>();
		List<Group> childs = field(app.screen(), "childs");
		for (Group child : childs) {
			// Only lines with a texture that are not marked away count as shown, so lines being
			// replaced do not match.
			if (child instanceof MenuRGroup && field(child, "texture") != null
					&& !(Boolean) field(child, "away")) {
				lines.add((MenuRGroup) child);
			}
		}
		// Sorting by topY, highest first, puts the list in screen order from top to bottom.
		lines.sort(Comparator.comparing(line -> -(Float) field(line, "topY")));
		return lines;
	}

	private List<String> captions() {
		List<String> captions = new ArrayList<>();
		for (MenuRGroup line : shownMenuLines()) {
			captions.add(field(line, "caption"));
		}
		return captions;
	}

	/** Waits until the menu has settled on these lines, top to bottom; false if it never did. */
	protected boolean menuShows(String... captions) {
		// The captions must equal the arguments exactly, in order and count, so an extra or
		// missing line fails.
		return app.waitUntil(() -> app.screen() instanceof MenuScreen && !moving()
				&& captions().equals(Arrays.asList(captions)), 8);
	}

	private boolean moving() {
		List<Group> childs = field(app.screen(), "childs");
		for (Group child : childs) {
			if (child instanceof MenuRGroup && ((MenuRGroup) child).isMoving()) {
				return true;
			}
		}
		return false;
	}

	/** Taps the middle of the shown menu line with this caption, once the menu has settled. */
	protected void tapLine(String caption) {
		// The wait result is ignored on purpose. If the line never appears, the loop below finds
		// nothing and the error lists what was shown.
		app.waitUntil(() -> app.screen() instanceof MenuScreen && !moving()
				&& captions().contains(caption), 8);
		for (MenuRGroup line : shownMenuLines()) {
			if (caption.equals(field(line, "caption"))) {
				// The text hangs down textSize from topY, so this is its vertical middle. World x
				// 1 is the middle of the view.
				float middle = (Float) field(line, "topY") - (Float) field(line, "textSize") / 2;
				tapWorld(1, middle);
				return;
			}
		}
		throw new AssertionError("no menu line " + caption + " in " + captions());
	}

	/** Taps the view at a point of the active screen's world. */
	protected void tapWorld(float x, float y) {
		// One world unit is half the view width, and view y grows downward from the world's top
		// edge. For example, with width 1080 and top 3, world (1, 1) maps to view (540, 1080).
		float scale = app.view().getWidth() / 2f;
		float top = ((Group) app.screen()).getWorldBounds().top();
		app.tap(x * scale, (top - y) * scale);
	}

	/** Taps key code (0..9 digits, 10 C, 11 =) on the training screen's keypad. */
	protected void tapKey(int code) {
		List<Group> childs = field(app.screen(), "childs");
		// The keypad is the screen's third child, and its sprites are indexed by key code.
		ButtonSprite key = (ButtonSprite) ((welritor.dev.EngineCore.RGroup) childs.get(2)).getSprite(code);
		tapWorld(field(key, "dx"), field(key, "dy"));
	}

	/** Types the number's digits on the keypad and submits it with =. */
	protected void answer(int number) {
		for (char digit : Integer.toString(number).toCharArray()) {
			// Subtracting '0' turns '7' into key code 7.
			tapKey(digit - '0');
		}
		tapKey(11);
	}

	protected boolean eventually(java.util.function.BooleanSupplier condition) {
		return app.waitUntil(condition, 5);
	}

	protected Object expression() {
		return field(app.screen(), "expression");
	}

	protected boolean screenIs(Class<?> type) {
		boolean shown = app.waitUntil(() -> type.isInstance(app.screen())
				&& ReflectionHelpers.getField(app.screen(), "world") != null, 8);
		// The new screen gets a short idle before the test starts tapping it.
		app.idle(0.1);
		return shown;
	}

	/** An expression's first four saved fields (numbers and operation), from a saved line or the item. */
	protected static String key(Object item) {
		String line = item instanceof String ? (String) item
				: ReflectionHelpers.callInstanceMethod(item, "getSave").toString();
		// Keeps everything through the fourth ';'. For example, "3;MUL;2;6;0;1;1.0" becomes
		// "3;MUL;2;6;". The trailing ';' keeps "3;MUL;2;6;" from prefix-matching a 60.
		return line.replaceAll("^((?:[^;]*;){4}).*", "$1");
	}
}
