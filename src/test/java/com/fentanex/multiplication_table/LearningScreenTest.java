/*
 * Drives the learning mode for the table of 3 from the main menu. A tap on the screen steps to the
 * next expression, and back leaves at once. The expressions come in four blocks of eight, so 32
 * taps pass the whole table and end at the learn menu.
 */
package com.fentanex.multiplication_table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LearningScreenTest extends AppCase {
	private static String[] learnMenu() {
		return new String[] {Strings.caption, Strings.learn, Strings.to2, Strings.to3,
				Strings.to4, Strings.to5, Strings.to6, Strings.to7, Strings.to8, Strings.to9};
	}

	private void openTable3() {
		app.start();
		tapLine(Strings.learn);
		assertTrue(menuShows(learnMenu()));
		tapLine(Strings.to3);
		assertTrue(screenIs(LearningScreen.class));
	}

	@Test
	public void goesThroughTheTableOneTapAtATime() {
		openTable3();
		Object screen = app.screen();
		List<String> seen = new ArrayList<>();
		// 32 is four blocks of eight, and the last tap leaves the screen, so each step is checked
		// only by the expression object changing.
		for (int i = 0; i < 32; i++) {
			Object current = field(screen, "expression");
			seen.add(current.toString());
			tapWorld(1, 1);
			// Compares object identity, so the wait ends on a new expression object, not on new
			// text.
			assertTrue(eventually(() -> field(screen, "expression") != current));
		}
		assertEquals("3 * 2 = 6", seen.get(0));
		assertEquals("3 * 3 = 9", seen.get(1));
		// Index 8 opens the second block, where i = 2 gives 3 * 2 = 6 turned round as 6 : 3 = 2.
		assertEquals("6 : 3 = 2", seen.get(8));
		assertEquals("2 * 3 = 6", seen.get(16));
		assertEquals("6 : 2 = 3", seen.get(24));
		assertTrue(menuShows(learnMenu()));
	}

	@Test
	public void backLeavesAtOnce() {
		openTable3();
		tapWorld(1, 1);
		app.back();
		assertTrue(screenIs(MenuScreen.class));
	}

	@Test
	public void tableIsFourBlocksOfEight() {
		openTable3();
		List<String> expressions = new ArrayList<>();
		for (Object expression : (List<?>) field(app.screen(), "expressions")) {
			expressions.add(expression.toString());
		}
		List<String> expected = new ArrayList<>();
		// Builds the four blocks for i = 2..9; for example, i = 4 gives 3 * 4 = 12, 12 : 3 = 4, 4
		// * 3 = 12 and 12 : 4 = 3.
		for (int i = 2; i <= 9; i++) expected.add("3 * " + i + " = " + 3 * i);
		for (int i = 2; i <= 9; i++) expected.add(3 * i + " : 3 = " + i);
		for (int i = 2; i <= 9; i++) expected.add(i + " * 3 = " + 3 * i);
		for (int i = 2; i <= 9; i++) expected.add(3 * i + " : " + i + " = 3");
		assertEquals(expected, expressions);
	}
}
