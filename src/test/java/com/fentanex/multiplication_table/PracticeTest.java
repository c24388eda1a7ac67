/*
 * Checks the repeat mode at level 3: typing on the keypad, how wrong and right answers move an
 * expression's mastery count and its line in the saved file, and the order in which weak items
 * come back. It also checks the statistics file, the results menu, and that the level holds every
 * pair once together with its division. Each file check waits, because the file is written after
 * the screen state changes.
 */
package com.fentanex.multiplication_table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PracticeTest extends AppCase {
	private void startPracticeAtLevel3() {
		app.start();
		tapLine(Strings.repeat);
		assertTrue(menuShows(Strings.caption, Strings.repeat, Strings.for2, Strings.for3, Strings.for4,
				Strings.for5, Strings.for6, Strings.for7, Strings.for8, Strings.for9));
		tapLine(Strings.for3);
		assertTrue(menuShows(Strings.caption, Strings.repeat, Strings.for3, Strings.complex,
				Strings.start, Strings.results));
		tapLine(Strings.start);
		assertTrue(screenIs(TrainingScreen.class));
	}

	@Test
	public void practisesLevel3OnTheKeypad() throws Exception {
		startPracticeAtLevel3();
		// Repeat mode shows 1 here, where test mode shows 0.
		assertEquals(1, (int) field(app.screen(), "mode"));
		// 56 is the item count derived in levelCoversEveryPairOnceWithItsDivision.
		assertEquals(56, ((List<?>) field(app.screen(), "expressions")).size());
		Object first = expression();
		int result = field(first, "result");

		// An = with nothing typed starts no animation, so no answer is taken.
		tapKey(11);
		assertFalse(field(app.screen(), "animate"));
		tapKey(1);
		tapKey(2);
		tapKey(3);
		// After the keys 1, 2 and 3 the answer is 12, so the third digit is not taken.
		assertTrue(eventually(() -> (int) field(app.screen(), "answer") == 12));
		// Key 10 is C and clears the answer back to 0.
		tapKey(10);
		assertTrue(eventually(() -> (int) field(app.screen(), "answer") == 0));

		// A wrong answer sets the count to -2. The animation then halts at state 2 with the right
		// result filled into the expression until a tap.
		answer(result + 1);
		assertTrue(eventually(() -> (int) field(first, "showscnt") == -2));
		assertTrue(fileShows("repeat mul 3", lines -> savedCount(lines, first) == -2));
		assertTrue(app.waitUntil(() -> (int) field(app.screen(), "animateState") == 2, 5));
		assertEquals(result, (int) field(first, "answer"));
		// The tap ends the animation, and the same expression is asked again.
		tapWorld(1, 2);
		assertTrue(eventually(() -> !(Boolean) field(app.screen(), "animate")));
		assertSame(first, expression());

		// The right answer raises the count from -2 to -1, and the next expression follows.
		answer(result);
		assertTrue(eventually(() -> (int) field(first, "showscnt") == -1));
		assertTrue(fileShows("repeat mul 3", lines -> savedCount(lines, first) == -1));
		assertTrue(app.waitUntil(() -> expression() != first, 3));

		// The first back only shows the confirm toast; the second back leaves for the level menu.
		app.back();
		assertEquals(Strings.confirm2, app.newToast());
		assertTrue(app.screen() instanceof TrainingScreen);
		app.back();
		assertTrue(menuShows(Strings.caption, Strings.repeat, Strings.for3, Strings.complex,
				Strings.start, Strings.results));
	}

	@Test
	public void resultsShowThePracticeStatistics() throws Exception {
		saveFile("menu state", "repeat", "0", "3");
		// The results menu lists these stat lines in reverse order, after the title, mode, level
		// and results lines.
		saveFile("repeat mul 3 stat", "Answer time 40 sec", "Right twice 3", "Right once 2",
				"Not yet 50", "Mastery % 7", "Wrong 2+ times 1", "With errors 1");
		app.start();
		tapLine(Strings.results);
		assertTrue(menuShows(Strings.caption, Strings.repeat, Strings.for3, Strings.results,
				"With errors 1", "Wrong 2+ times 1", "Mastery % 7", "Not yet 50", "Right once 2",
				"Right twice 3", "Answer time 40 sec"));
	}

	@Test
	public void scoresAnswersAndPutsTheWeakestFirst() throws Exception {
		saveFile("menu state", "repeat", "0", "3");
		// Field index 5 is the mastery count: -2 makes 2 * 3 the weakest item, 3 * 2 is next with
		// 1, and 4 : 2 comes last with 2.
		saveFile("repeat mul 3", "3;MUL;2;6;0;1;1.0", "4;DIV;2;2;0;2;1.0", "2;MUL;3;6;0;-2;1.0");
		app.start();
		tapLine(Strings.start);
		assertTrue(screenIs(TrainingScreen.class));
		List<?> items = field(app.screen(), "expressions");
		Object weak = items.get(0);
		Object once = items.get(1);
		Object mastered = items.get(2);
		assertEquals("2 * 3 =", weak.toString());
		assertEquals("3 * 2 =", once.toString());
		assertEquals(16, (int) field(app.screen(), "percent"));

		// 7 is wrong for 2 * 3, so its count falls from -2 to -3, and the stat file's percent line
		// reads 0 while the err2 and err lines each read 1.
		answer(7);
		assertTrue(eventually(() -> (int) field(weak, "showscnt") == -3));
		assertTrue(fileShows("repeat mul 3", lines -> savedCount(lines, weak) == -3));
		assertTrue(fileShows("repeat mul 3 stat", lines -> lines.containsAll(List.of(Strings.percent + " 0",
				Strings.err2 + " 1", Strings.err + " 1"))));
		assertTrue(app.waitUntil(() -> (int) field(app.screen(), "animateState") == 2, 5));
		tapWorld(1, 2);
		assertTrue(eventually(() -> !(Boolean) field(app.screen(), "animate")));
		// After the tap the right answer raises the count from -3 to -2. That is still negative,
		// yet the once item comes next.
		answer(6);
		assertTrue(eventually(() -> (int) field(weak, "showscnt") == -2));
		assertTrue(fileShows("repeat mul 3", lines -> savedCount(lines, weak) == -2));
		assertTrue(app.waitUntil(() -> expression() == once, 3));
		// A right answer raises the once item's count from 1 to 2.
		answer(6);
		assertTrue(eventually(() -> (int) field(once, "showscnt") == 2));
		assertTrue(fileShows("repeat mul 3", lines -> savedCount(lines, once) == 2));
		assertTrue(app.waitUntil(() -> expression() == mastered, 3));
		// 2 is right for 4 : 2, whose count stays 2, and the screen still animates before moving
		// on.
		answer(2);
		assertTrue(eventually(() -> (boolean) field(app.screen(), "animate")));
		assertTrue(fileShows("repeat mul 3", lines -> savedCount(lines, mastered) == 2));
		// After all three items, 2 * 3, still below zero, is first in the list again.
		assertTrue(app.waitUntil(() -> expression() == weak, 3));
		assertEquals(weak, ((List<?>) field(app.screen(), "expressions")).get(0));
		assertTrue(fileShows("repeat mul 3 stat", lines -> lines.contains(Strings.percent + " 33")));
	}

	@Test
	public void levelCoversEveryPairOnceWithItsDivision() throws Exception {
		saveFile("menu state", "repeat", "0", "3");
		app.start();
		tapLine(Strings.start);
		assertTrue(screenIs(TrainingScreen.class));
		Set<String> items = new HashSet<>();
		for (Object expression : (List<?>) field(app.screen(), "expressions")) {
			// add returns false on a repeated key, so no expression appears twice.
			assertTrue(items.add(key(expression)));
		}
		Set<String> expected = new HashSet<>();
		for (int a = 2; a <= 9; a++) {
			for (int b = 2; b <= 9; b++) {
				// Level 3 takes the pairs whose smaller factor is at most 3: 64 - 6 * 6 = 28
				// products. Each also appears as a division, which gives 56; for example, 2 and 3
				// give 6;DIV;2;3 and 6;DIV;3;2.
				if (Math.min(a, b) <= 3) {
					expected.add(a + ";MUL;" + b + ";" + a * b + ";");
					expected.add(a * b + ";DIV;" + a + ";" + b + ";");
				}
			}
		}
		assertEquals(56, expected.size());
		assertEquals(expected, items);
	}

	/** The mastery count that the saved lines hold for this expression; MIN_VALUE if none. */
	private static int savedCount(List<String> lines, Object expression) {
		for (String line : lines) {
			// Matches on the first four fields; index 5 is the count, as -2 in 2;MUL;3;6;0;-2;1.0.
			if (line.startsWith(key(expression))) {
				return Integer.parseInt(line.split(";")[5]);
			}
		}
		return Integer.MIN_VALUE;
	}
}
