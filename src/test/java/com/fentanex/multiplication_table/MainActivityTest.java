/*
 * With no file written beforehand, the app opens on the top menu: the title line, then the three
 * mode lines.
 */
package com.fentanex.multiplication_table;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppCase {
	@Test
	public void startsAtTheMenuWithTitleAndModes() {
		app.start();
		assertTrue(menuShows(Strings.caption, Strings.learn, Strings.repeat, Strings.test));
	}
}
