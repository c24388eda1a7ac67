/*
 * Checks menu navigation. The saved state file restores a level menu at start, and a level choice
 * returns to the mode menu that led to it and is written to that file. Back steps out one menu at
 * a time and finishes the activity from the top menu, and a pause and resume keep the training
 * screen, its expression and its typed answer.
 */
package com.fentanex.multiplication_table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import welritor.dev.EngineCore.Screen;

public class MenuScreenTest extends AppCase {
	private String[] levels(String head) {
		return new String[] {Strings.caption, head, Strings.for2, Strings.for3, Strings.for4, Strings.for5,
				Strings.for6, Strings.for7, Strings.for8, Strings.for9};
	}

	@Test
	public void reopensAtTheSavedMenu() throws Exception {
		// The three lines are the mode, a value left at 0 and the level, so level 4 brings back
		// the repeat menu with for4 chosen.
		saveFile("menu state", "repeat", "0", "4");
		app.start();
		assertTrue(menuShows(Strings.caption, Strings.repeat, Strings.for4, Strings.complex, Strings.start,
				Strings.results));
	}

	@Test
	public void changesTheLevelOfTheMenuThatLedThere() throws Exception {
		app.start();
		tapLine(Strings.test);
		assertTrue(menuShows(levels(Strings.test)));
		app.back();
		assertTrue(menuShows(Strings.caption, Strings.learn, Strings.repeat, Strings.test));

		// Choosing for3 and then complex opens the level list again; back returns to the repeat
		// menu with for3 still chosen.
		tapLine(Strings.repeat);
		tapLine(Strings.for3);
		tapLine(Strings.complex);
		assertTrue(menuShows(levels(Strings.repeat)));
		app.back();
		assertTrue(menuShows(Strings.caption, Strings.repeat, Strings.for3, Strings.complex, Strings.start,
				Strings.results));
		tapLine(Strings.complex);
		tapLine(Strings.for5);
		assertTrue(menuShows(Strings.caption, Strings.repeat, Strings.for5, Strings.complex, Strings.start,
				Strings.results));
		// Index 2 of the state file holds the level, so choosing for5 stores 5.
		assertEquals("5", file("menu state").get(2));
	}

	@Test
	public void backStepsOutAndQuitsOnTheFirstMenu() {
		app.start();
		tapLine(Strings.learn);
		tapLine(Strings.to2);
		assertTrue(screenIs(LearningScreen.class));
		app.back();
		assertTrue(screenIs(MenuScreen.class));
		app.back();
		assertTrue(menuShows(Strings.caption, Strings.learn, Strings.repeat, Strings.test));
		// The top menu has nothing to step out to, so this back finishes the activity.
		app.back();
		assertTrue(app.waitUntil(() -> app.activity().isFinishing(), 3));
	}

	@Test
	public void pauseAndResumeKeepTheScreenAndItsState() {
		app.start();
		tapLine(Strings.repeat);
		tapLine(Strings.for2);
		tapLine(Strings.start);
		assertTrue(screenIs(TrainingScreen.class));
		Screen training = app.screen();
		Object expression = expression();
		// Key 4 types the digit 4, so the answer must still read 4 after the resume.
		tapKey(4);
		app.pause();
		app.resume();
		app.idle(0.2);
		// assertSame requires the same screen object, not a rebuilt one with equal content.
		assertSame(training, app.screen());
		assertSame(expression, expression());
		assertEquals(4, (int) field(training, "answer"));
		assertFalse(app.activity().isFinishing());
	}
}
