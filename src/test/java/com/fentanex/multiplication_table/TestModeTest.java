/*
 * Checks test mode. A run lives in a curr file whose first two lines are a state word and the
 * number of answers given, followed by the items in order. Leaving and continuing keep that order
 * and position, and finishing writes a history line to the plain file. It also checks the two
 * confirmations before a new test replaces an unfinished one, the order of the history in the
 * results menu, and that a continued run counts the answers given before.
 */
package com.fentanex.multiplication_table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class TestModeTest extends AppCase {
	private static final String[] THREE_ITEMS = {"2;MUL;3;6;0;0;0.0", "8;DIV;4;2;0;0;0.0", "3;MUL;3;9;0;0;0.0"};

	private void answerCurrent(boolean right) {
		// Gives the right answer or one off by one, then waits for iexp to move up by one, since
		// either answer advances.
		int result = field(expression(), "result");
		int index = field(app.screen(), "iexp");
		answer(right ? result : result + 1);
		assertTrue(eventually(() -> (int) field(app.screen(), "iexp") == index + 1));
	}

	@Test
	public void runsLeavesContinuesAndFinishesATest() throws Exception {
		saveFile("menu state", "test", "0", "2");
		app.start();
		assertTrue(menuShows(Strings.caption, Strings.test, Strings.for2, Strings.complex, Strings.start,
				Strings.results));
		tapLine(Strings.start);
		assertTrue(screenIs(TrainingScreen.class));
		assertEquals(0, (int) field(app.screen(), "mode"));
		// Level 2 has pairs with a smaller factor of at most 2: 64 - 49 = 15, so 30 items with
		// their divisions follow the two header lines.
		List<String> order = file("test mul 2 curr").subList(2, 32);
		assertEquals(List.of("start", "0"), file("test mul 2 curr").subList(0, 2));

		answerCurrent(true);
		answerCurrent(false);
		// 2 * 100 / 30 is 6 in integer division, so both answered items count, the wrong one too.
		assertTrue(eventually(() -> (int) field(app.screen(), "percent") == 2 * 100 / 30));
		// After two answers the header reads continue and 2, and the history holds only the
		// incomplete mark.
		assertTrue(fileShows("test mul 2 curr", lines -> lines.size() > 2 && lines.subList(0, 2).equals(List.of("continue", "2"))));
		assertTrue(fileShows("test mul 2", lines -> lines.equals(List.of(Strings.incomplete))));

		app.back();
		app.back();
		// After the screen is left, the level menu offers cont because the run is unfinished.
		assertTrue(menuShows(Strings.caption, Strings.test, Strings.for2, Strings.complex, Strings.cont,
				Strings.start, Strings.results));
		tapLine(Strings.cont);
		assertTrue(screenIs(TrainingScreen.class));
		assertEquals(2, (int) field(app.screen(), "iexp"));
		List<?> resumed = field(app.screen(), "expressions");
		for (int i = 0; i < 30; i++) {
			// Only the first four fields are compared, so counts written after answers do not
			// matter.
			assertEquals(key(order.get(i)), key(resumed.get(i)));
		}
		for (int i = 2; i < 30; i++) {
			answerCurrent(true);
		}
		assertTrue(app.waitUntil(() -> (int) field(app.screen(), "percent") == 100, 3));
		// By the layout that results show for 54;2;100 (errors 2, time 100), 29;1 means 29 right
		// and the one wrong answer, followed by the seconds taken.
		assertTrue(fileShows("test mul 2", history -> history.size() == 1 && history.get(0).matches("29;1;\\d+")));
		// A finished run resets the header to start.
		assertTrue(fileShows("test mul 2 curr", lines -> !lines.isEmpty() && lines.get(0).equals("start")));

		app.back();
		assertTrue(menuShows(Strings.caption, Strings.test, Strings.for2, Strings.complex, Strings.start,
				Strings.results));
	}

	@Test
	public void restartOverAnUnfinishedTestAsksTwice() throws Exception {
		saveFile("menu state", "test", "0", "3");
		// The header says one answer of three items is given, so the run is unfinished.
		saveFile("test mul 3 curr", "continue", "1", THREE_ITEMS[0], THREE_ITEMS[1], THREE_ITEMS[2]);
		app.start();
		tapLine(Strings.start);
		String[] question = {Strings.caption, Strings.test, Strings.for3, Strings.start, Strings.yn1,
				Strings.yn2, Strings.yes, Strings.no};
		// Start over an unfinished run asks first; no returns to the level menu with cont still
		// offered.
		assertTrue(menuShows(question));
		tapLine(Strings.no);
		assertTrue(menuShows(Strings.caption, Strings.test, Strings.for3, Strings.complex, Strings.cont,
				Strings.start, Strings.results));

		tapLine(Strings.start);
		assertTrue(menuShows(question));
		// The first yes only shows the confirm toast and asks again; the second yes starts a fresh
		// run.
		tapLine(Strings.yes);
		assertEquals(Strings.confirm, app.newToast());
		assertTrue(menuShows(question));
		tapLine(Strings.yes);
		assertTrue(screenIs(TrainingScreen.class));
		assertEquals("start", file("test mul 3 curr").get(0));
		// Level 3 gives 56 items plus the two header lines.
		assertEquals(56 + 2, file("test mul 3 curr").size());
	}

	@Test
	public void resultsListTheHistoryNewestFirst() throws Exception {
		saveFile("menu state", "test", "0", "3");
		// The history is listed newest first: the incomplete mark shows as Unfinished, then
		// 50;6;120, then 54;2;100.
		saveFile("test mul 3", "54;2;100", "50;6;120", Strings.incomplete);
		app.start();
		tapLine(Strings.results);
		assertTrue(menuShows(Strings.caption, Strings.test, Strings.for3, Strings.results, "Unfinished",
				"Errors 6; Time 120 sec", "Errors 2; Time 100 sec"));
	}

	@Test
	public void aResumedFileCountsItsEarlierAnswers() throws Exception {
		saveFile("menu state", "test", "0", "3");
		// The header says two answers are given, so the continued run asks the third item, 3 * 3.
		saveFile("test mul 3 curr", "continue", "2", "2;MUL;3;6;6;1;3.0", "8;DIV;4;2;5;-2;4.0",
				THREE_ITEMS[2]);
		saveFile("test mul 3", "1;2;9", Strings.incomplete);
		app.start();
		tapLine(Strings.cont);
		assertTrue(screenIs(TrainingScreen.class));
		assertEquals("3 * 3 =", expression().toString());
		answerCurrent(true);
		// The line for the continued run replaces the incomplete mark: 2 right and 1 error. The
		// time of 7 to 9 starts from the 3.0 and 4.0 saved on the first two items.
		assertTrue(fileShows("test mul 3", history -> history.size() == 2 && history.get(0).equals("1;2;9")
				&& history.get(1).matches("2;1;(7|8|9)")));
	}
}
