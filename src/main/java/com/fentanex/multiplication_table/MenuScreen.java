/*
 * Runs the main menu of the multiplication-table app as a state machine. Each State object decides
 * which MenuRGroup text lines are laid out and where, and how taps and the back button move to
 * another state. Some states hand off to the learn or repeat screen. MenuScreen forwards setView,
 * update, onTouch and back presses to the current state, and setState swaps the state and calls
 * its init. The menu position and the two chosen tables are saved as three lines in the "menu
 * state" text file, and InitState reads them back when setView runs. Transitions can animate, and
 * while the groups are still moving, taps and most back presses are ignored.
 */
package com.fentanex.multiplication_table;

import android.widget.Toast;

import welritor.dev.EngineCore.Engine;
import welritor.dev.EngineCore.Font;
import welritor.dev.EngineCore.GL2;
import welritor.dev.EngineCore.Image;
import welritor.dev.EngineCore.RScreen;
import welritor.dev.EngineCore.TextFile;
import welritor.dev.EngineCore.Vibrator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MenuScreen extends RScreen {
	/**
	 * Field initializers run before the constructor body, so this image is built before any menu
	 * group.
	 */
	private final Image bg = new Image(this, "bg32.png", 
			Image.Sizing.SIZING_FILL, Image.Alignment.ALIGNMENT_RIGHT, Image.Alignment.ALIGNMENT_TOP);

	private final Font font;
	private final MenuRGroup rgHeader;
	private final MenuRGroup rgLearn;
	private final MenuRGroup rgRepeat;
	private final MenuRGroup rgTest;

	private final MenuRGroup rgLearn2;
	private final MenuRGroup rgLearn3;
	private final MenuRGroup rgLearn4;
	private final MenuRGroup rgLearn5;
	private final MenuRGroup rgLearn6;
	private final MenuRGroup rgLearn7;
	private final MenuRGroup rgLearn8;
	private final MenuRGroup rgLearn9;

	private final MenuRGroup rgRepeat2;
	private final MenuRGroup rgRepeat3;
	private final MenuRGroup rgRepeat4;
	private final MenuRGroup rgRepeat5;
	private final MenuRGroup rgRepeat6;
	private final MenuRGroup rgRepeat7;
	private final MenuRGroup rgRepeat8;
	private final MenuRGroup rgRepeat9;

	private final MenuRGroup rgComplex;
	private final MenuRGroup rgContinue;
	private final MenuRGroup rgStart;
	private final MenuRGroup rgResults;
	
	private final MenuRGroup rgTstYN1;
	private final MenuRGroup rgTstYN2;
	private final MenuRGroup rgTstY;
	private final MenuRGroup rgTstN;

	/**
	 * Index of the first of the ten unnumbered groups made in the constructor loop, which follow
	 * the 28 numbered ones. The statistics states write result rows into them from here on.
	 */
	private final int infoLinesFrom = 29;
	
	private final State initState = new InitState();
	private final State firstState = new FirstState();

	private final State learnState = new LearnState();
	private final State startLState = new StartLState();
	private final State repeatState = new RepeatState();
	private final State startRState = new StartRState();
	private final State statRState = new StatRState();
	private final State testState = new TestState();
	private final State continueTState = new ContinueTState();
	private final State confirmResetState = new ConfirmResetState();
	private final State startTState = new StartTState();
	private final State statTState = new StatTState();

	private final State complexityState = new ComplexityState();

	/**
	 * Either repeatState or testState. It decides whether Start, Results and the table chooser act
	 * for repeating or for testing. It is set by taps 3 and 4 and by InitState.
	 */
	private State baseState;
	private State state;

	/**
	 * Set by an animated setState and cleared in BaseState.update once no group reports it is
	 * moving.
	 */
	private boolean animating;

	/**
	 * Table chosen for repeat and test, 2 to 9 via code - 11, where 0 means none chosen yet;
	 * lcomplexity is the learn table, via code - 3. Both are saved in "menu state".
	 */
	private int complexity;
	private int lcomplexity;
	/**
	 * Confirmation window for resetting an unfinished test. It is set to 4.0 on the first tap of
	 * yes and counted down by dt in update.
	 */
	private float confirmedTime=0;

	public MenuScreen() {
		font = new Font("Cambria55metall");
		// The numbers 1 to 28 are the codes handled in BaseState.onTouch. line(n) expects group n
		// at childs index n, so rgRepeat2 is 13 = complexity 2 + 11.
		rgHeader = new MenuRGroup(this, font, 1, 0.2f, Strings.caption, 1.0f);
		rgLearn = new MenuRGroup(this, font, 2, 0.2f, Strings.learn, 1.0f);
		rgRepeat = new MenuRGroup(this, font, 3, 0.2f, Strings.repeat, 1.0f);
		rgTest = new MenuRGroup(this, font, 4, 0.2f, Strings.test, 1.0f);
		rgLearn2 = new MenuRGroup(this, font, 5, 0.2f, Strings.to2, 1.0f);
		rgLearn3 = new MenuRGroup(this, font, 6, 0.2f, Strings.to3, 1.0f);
		rgLearn4 = new MenuRGroup(this, font, 7, 0.2f, Strings.to4, 1.0f);
		rgLearn5 = new MenuRGroup(this, font, 8, 0.2f, Strings.to5, 1.0f);
		rgLearn6 = new MenuRGroup(this, font, 9, 0.2f, Strings.to6, 1.0f);
		rgLearn7 = new MenuRGroup(this, font, 10, 0.2f, Strings.to7, 1.0f);
		rgLearn8 = new MenuRGroup(this, font, 11, 0.2f, Strings.to8, 1.0f);
		rgLearn9 = new MenuRGroup(this, font, 12, 0.2f, Strings.to9, 1.0f);
		rgRepeat2 = new MenuRGroup(this, font, 13, 0.2f, Strings.for2, 1.0f);
		rgRepeat3 = new MenuRGroup(this, font, 14, 0.2f, Strings.for3, 1.0f);
		rgRepeat4 = new MenuRGroup(this, font, 15, 0.2f, Strings.for4, 1.0f);
		rgRepeat5 = new MenuRGroup(this, font, 16, 0.2f, Strings.for5, 1.0f);
		rgRepeat6 = new MenuRGroup(this, font, 17, 0.2f, Strings.for6, 1.0f);
		rgRepeat7 = new MenuRGroup(this, font, 18, 0.2f, Strings.for7, 1.0f);
		rgRepeat8 = new MenuRGroup(this, font, 19, 0.2f, Strings.for8, 1.0f);
		rgRepeat9 = new MenuRGroup(this, font, 20, 0.2f, Strings.for9, 1.0f);
		rgComplex = new MenuRGroup(this, font, 21, 0.15f, Strings.complex, 1.0f);
		rgContinue = new MenuRGroup(this, font, 22, 0.2f, Strings.cont, 1.0f);
		rgStart = new MenuRGroup(this, font, 23, 0.2f, Strings.start, 1.0f);
		rgResults = new MenuRGroup(this, font, 24, 0.2f, Strings.results, 1.0f);
		
		rgTstYN1 = new MenuRGroup(this, font, 25, 0.2f, Strings.yn1, 1.0f);
		rgTstYN2 = new MenuRGroup(this, font, 26, 0.2f, Strings.yn2, 1.0f);
		rgTstY = new MenuRGroup(this, font, 27, 0.2f, Strings.yes, 1.0f);
		rgTstN = new MenuRGroup(this, font, 28, 0.2f, Strings.no, 1.0f);

		// Ten unnumbered groups act as spare rows for the result lists in StatRState and
		// StatTState, starting at infoLinesFrom.
		for (int i = 0; i < 10; ++i) { 
			new MenuRGroup(this, font, 0.15f);
		}

		// initState does nothing until setView reaches it, and that is when the saved menu is
		// restored.
		state = initState;
	}

	@Override
	protected void initGL() {
		super.initGL();
		GL2.glClearColor(0.2f, 0.1f, 0.3f, 1);
	}

	@Override
	protected void setView (Engine.VBounds v) {
		super.setView(v);		
		// A view change reaches the current state: BaseState re-lays out without animation,
		// InitState restores the saved menu, and the start states switch screens at once.
		state.setView();
	}

	@Override
	protected void onBackPressed() {
		state.onBackPressed();
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		if (confirmedTime > 0) confirmedTime -= dt;
		state.update();
	}

	public void onTouch(int touchType) {
		state.onTouch(touchType);
	}

	private void setState(State state, boolean animate) {
		this.state = state;
		this.state.init(animate);
	}

	/**
	 * The cast assumes index n holds a MenuRGroup; callers pass 1 to 28 or spare-row indices.
	 */
	private MenuRGroup line(int n) {
		return (MenuRGroup) childs.get(n);
	}
	
	/**
	 * Returns true only if "test mul <complexity> curr" exists and its first line is "continue". A
	 * missing file returns false, and StartTState overwrites the file with "start", which also
	 * makes this false.
	 */
	private boolean existNotCompletedTest() {
		List<String> results = null;
		try {
			results = TextFile.readTextFile("test mul " + complexity + " curr");
		} catch (FileNotFoundException e) {
			return false;
		} 
		return (results.size() > 0) && "continue".equals(results.get(0));
	}

	//find out what state we are at last time and lead user in same state
	private class InitState implements State {
		@Override
		public void init(boolean animate) {
		}
		
		/**
		 * Restoring happens here rather than in init. A missing file falls back to the first menu
		 * with both tables 0. Only repeat and test set baseState, because their Start and Results
		 * taps depend on it.
		 */
		@Override
		public void setView() {
			List<String> results = null;
			try {
				results = TextFile.readTextFile("menu state");
			} catch (FileNotFoundException e) {
				results = new ArrayList<String>();
				results.add("first");
				results.add("0");
				results.add("0");
			} 
			String state = results.get(0);
			lcomplexity = Integer.parseInt(results.get(1));
			complexity = Integer.parseInt(results.get(2));
			
			switch (state) {
			case "first":
				setState(firstState, false);
				break;
			case "learn":
				setState(learnState, false);
				break;
			case "repeat":
				baseState = repeatState;
				setState(repeatState, false);
				break;
			case "test":
				baseState = testState;
				setState(testState, false);
				break;
			default:
				setState(firstState, false);
			}
		}

		@Override
		public void onTouch(int code) {
		}

		@Override
		public void update() {
		}
		
		@Override
		public void onBackPressed() {
			// Back at this point leaves the app.
			Vibrator.vibrate(30);
			Engine.addMsg(Engine.GlMsgType.QUIT);
		}
	}


	private class FirstState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);
			rgHeader.init(0.15f, animate);
			rgLearn.init(1.0f, animate);
			rgRepeat.init(1.2f, animate);
			rgTest.init(1.4f, animate);

			// Each menu that saves its position writes the same three lines: state name,
			// lcomplexity, complexity.
			List<String> results = new ArrayList<String>();
			results.add("first");
			results.add("" + lcomplexity);
			results.add("" + complexity);
			TextFile.createTextFile("menu state", results);
		}

		@Override
		public void onBackPressed() {
			// Back is ignored mid-animation so a transition is not interrupted.
			if (animating) return;
			Vibrator.vibrate(30);
			Engine.addMsg(Engine.GlMsgType.QUIT);
		}
	}


	private class LearnState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);
			rgHeader.init(0.15f, animate);
			rgLearn.init(0.4f, animate);
			rgLearn2.init(0.8f, animate);
			rgLearn3.init(1.0f, animate);
			rgLearn4.init(1.2f, animate);
			rgLearn5.init(1.4f, animate);
			rgLearn6.init(1.6f, animate);
			rgLearn7.init(1.8f, animate);
			rgLearn8.init(2.0f, animate);
			rgLearn9.init(2.2f, animate);
			
			List<String> results = new ArrayList<String>();
			results.add("learn");
			results.add("" + lcomplexity);
			results.add("" + complexity);
			TextFile.createTextFile("menu state", results);
		}

		@Override
		public void onBackPressed() {
			if (animating) return;
			Vibrator.vibrate(30);
			setState(firstState, true);
		}
	}


	private class RepeatState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);
			rgHeader.init(0.15f, animate);
			rgRepeat.init(0.4f, animate);
			line(complexity+11).init(0.6f, animate);
			rgComplex.init(1.0f, animate);
			rgStart.init(1.4f, animate);
			rgResults.init(1.6f, animate);

			List<String> results = new ArrayList<String>();
			results.add("repeat");
			results.add("" + lcomplexity);
			results.add("" + complexity);
			TextFile.createTextFile("menu state", results);

		}

		@Override
		public void onBackPressed() {
			if (animating) return;
			Vibrator.vibrate(30);
			setState(firstState, true);
		}
	}

	private class TestState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);
			rgHeader.init(0.15f, animate);
			rgTest.init(0.4f, animate);
			line(complexity+11).init(0.6f, animate);
			rgComplex.init(1.0f, animate);
			// Continue appears only for an unfinished test, and Start and Results then move 0.2
			// lower.
			if (existNotCompletedTest()) {
				rgContinue.init(1.4f, animate);
				rgStart.init(1.6f, animate);
				rgResults.init(1.8f, animate);
			} else {
				rgStart.init(1.4f, animate);
				rgResults.init(1.6f, animate);				
			}
			
			List<String> results = new ArrayList<String>();
			results.add("test");
			results.add("" + lcomplexity);
			results.add("" + complexity);
			TextFile.createTextFile("menu state", results);
		}

		@Override
		public void onBackPressed() {
			if (animating) return;
			Vibrator.vibrate(30);
			setState(firstState, true);
		}
	}


	private class StartLState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);
			rgHeader.init(0.15f, animate);
			rgLearn.init(0.4f, animate);
			line(lcomplexity+3).init(0.6f, animate);

			List<String> results = new ArrayList<String>();
			results.add("learn");
			results.add("" + lcomplexity);
			results.add("" + complexity);
			TextFile.createTextFile("menu state", results);
		}
		
		@Override
		public void setView() {
			// A layout pass jumps straight to the LEARN screen, while update does so once the
			// animation ends.
			Engine.setActiveScreen(ScreenSwitcher.ScreenType.LEARN);
		}

		@Override
		public void onBackPressed() {
			// Unlike the menu states, back here does not wait for the animation and returns
			// without animating.
			Vibrator.vibrate(30);
			setState(learnState, false);
		}
		
		@Override
		public void update() {
			super.update();
			if ( ! animating) {
				Engine.setActiveScreen(ScreenSwitcher.ScreenType.LEARN);
			}
		}
	}


	/**
	 * Nothing is saved here, so a restore reopens the repeat menu saved by RepeatState.
	 */
	private class StartRState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);
			rgHeader.init(0.15f, animate);
			rgRepeat.init(0.4f, animate);
			line(complexity+11).init(0.6f, animate);
			rgStart.init(0.8f, animate);
		}
		
		@Override
		public void setView() {
			Engine.setActiveScreen(ScreenSwitcher.ScreenType.REPEAT);
		}

		@Override
		public void onBackPressed() {
			Vibrator.vibrate(30);
			setState(repeatState, false);
		}
		
		@Override
		public void update() {
			super.update();
			if ( ! animating) {
				Engine.setActiveScreen(ScreenSwitcher.ScreenType.REPEAT);
			}
		}
	}


	private class StatRState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);
			rgHeader.init(0.15f, animate);
			rgRepeat.init(0.4f, animate);
			line(complexity+11).init(0.6f, animate);
			rgResults.init(0.8f, animate);

			List<String> results = null;
			try {
				results = TextFile.readTextFile("repeat mul " + complexity + " stat");
			} catch (FileNotFoundException e) {
				results = new ArrayList<String>();
			}

			// Rows run from the file's last line to its first, at y 1.4, 1.55, 1.7 and so on,
			// stopping when the lines or the spare groups run out. A missing file leaves the list
			// empty.
			float y = 1.4f;
			for (int i = results.size() - 1, j = infoLinesFrom; 
					j < childs.size() && i >= 0; i--, j++, y+=0.15f) {
				line(j).init(results.get(i), y, animate);
			}
		}

		@Override
		public void onBackPressed() {
			if (animating) return;
			Vibrator.vibrate(30);
			setState(repeatState, true);
		}
	}
	
	
	private class StartTState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);
			rgHeader.init(0.15f, animate);
			rgTest.init(0.4f, animate);
			line(complexity+11).init(0.6f, animate);
			rgStart.init(0.8f, animate);
			
			// Marks the current table's test as fresh, so existNotCompletedTest returns false for
			// it afterwards.
			List<String> results = new ArrayList<String>();
			results.add("start");
			TextFile.createTextFile("test mul " + complexity + " curr", results);
		}
		
		@Override
		public void setView() {
			// Like the repeat start, this hands off to the REPEAT screen type.
			Engine.setActiveScreen(ScreenSwitcher.ScreenType.REPEAT);
		}

		@Override
		public void onBackPressed() {
			Vibrator.vibrate(30);
			setState(testState, false);
		}
		
		@Override
		public void update() {
			super.update();
			if ( ! animating) {
				Engine.setActiveScreen(ScreenSwitcher.ScreenType.REPEAT);
			}
		}
	}
	

	private class ContinueTState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);
			rgHeader.init(0.15f, animate);
			rgTest.init(0.4f, animate);
			line(complexity+11).init(0.6f, animate);
			rgContinue.init(0.8f, animate);
		}
		
		@Override
		public void setView() {
			Engine.setActiveScreen(ScreenSwitcher.ScreenType.REPEAT);
		}

		@Override
		public void onBackPressed() {
			Vibrator.vibrate(30);
			setState(testState, false);
		}
		
		@Override
		public void update() {
			super.update();
			if ( ! animating) {
				Engine.setActiveScreen(ScreenSwitcher.ScreenType.REPEAT);
			}
		}
	}

	
	/**
	 * Reached by tapping Start while an unfinished test exists. Yes (27) must be tapped twice
	 * within the confirmation window, and No (28) returns to the test menu.
	 */
	private class ConfirmResetState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);
			rgHeader.init(0.15f, animate);
			rgTest.init(0.4f, animate);
			line(complexity+11).init(0.6f, animate);
			rgStart.init(0.8f, animate);
			rgTstYN1.init(1.2f, animate);
			rgTstYN2.init(1.4f, animate);
			rgTstY.init(1.7f, animate);
			rgTstN.init(2.0f, animate);
		}
		
		
		@Override
		public void onBackPressed() {
			if (animating) return;
			Vibrator.vibrate(30);
			setState(testState, true);
		}
	}
	

	private class StatTState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);
			rgHeader.init(0.15f, animate);
			rgTest.init(0.4f, animate);
			line(complexity+11).init(0.6f, animate);
			rgResults.init(0.8f, animate);

			List<String> results = null;
			try {
				results = TextFile.readTextFile("test mul " + complexity);
			} catch (FileNotFoundException e) {
				results = new ArrayList<String>();
			}

			float y = 1.4f;
			for (int i = results.size() - 1, j = infoLinesFrom; 
					j < childs.size() && i >= 0; i--, j++, y+=0.15f) {
				// A row with ';' fields shows field 1 as the error count and field 2 as seconds.
				// For example "…;3;45" becomes errs 3; time 45 sec, and other rows are shown as
				// they are.
				String[] r = results.get(i).split(";");
				if (r.length > 1) {
					int incorrect = Integer.parseInt(r[1]);
					int time = Integer.parseInt(r[2]);
					line(j).init(Strings.errs + " " + incorrect + "; " + Strings.time + " " + time + " " + Strings.sec, 
							y, animate);
				} else {
					line(j).init(r[0], y, animate);
				}
			}
		}
		
		
		@Override
		public void onBackPressed() {
			if (animating) return;
			Vibrator.vibrate(30);
			setState(testState, true);
		}
	}
	
	
	private class ComplexityState extends BaseState {
		@Override
		public void init(boolean animate) {
			super.init(animate);

			rgHeader.init(0.15f, animate);
			// The title matches the mode the chooser was opened for.
			if (baseState == repeatState) {
				rgRepeat.init(0.4f, animate);
			} else {
				rgTest.init(0.4f, animate);
			}
			rgRepeat2.init(0.8f, animate);
			rgRepeat3.init(1.0f, animate);
			rgRepeat4.init(1.2f, animate);
			rgRepeat5.init(1.4f, animate);
			rgRepeat6.init(1.6f, animate);
			rgRepeat7.init(1.8f, animate);
			rgRepeat8.init(2.0f, animate);
			rgRepeat9.init(2.2f, animate);
		}

		@Override
		public void onBackPressed() {
			if (animating) return;
			Vibrator.vibrate(30);
			// With no table chosen there is no repeat or test menu to return to, so back goes to
			// the first menu.
			if (complexity == 0) {
				setState(firstState, true);
			} else {
				setState(baseState, true);
			}
		}
	}


	private abstract class BaseState implements State {
		@Override
		public void init(boolean animate) {
			// Every group from index 1 up is told a state change is under way. The subclass then
			// inits only the groups it shows at their target heights.
			animating = animate;
			for (int i = 1; i < childs.size(); ++i) {
				line(i).changingState(animate);
			}
		}
		
		@Override
		public void setView() {
			// Re-lays out the current state's groups at once after a view change.
			init(false);
		}

		@Override
		public void update() {
			// animating stays true until every group has stopped, so input remains blocked until
			// then.
			if (animating) {
				for (int i = 1; i < childs.size(); ++i) {
					if (line(i).isMoving()) {
						return;
					}
				}
				animating = false;
			}
		}
		
		@Override
		public void onTouch(int code) {
			// Each accepted tap vibrates for 30 before it is handled.
			if (animating) return;
			Vibrator.vibrate(30);

			switch (code) {
			case 1:
				setState(firstState, true);
				break;
			case 2:
				setState(learnState, true);
				break;
			case 3:
				// baseState is set first so that the chooser and the later Start and Results act
				// on this mode. With no table chosen yet, the chooser opens first.
				baseState = repeatState;
				if (complexity == 0) {
					setState(complexityState, true);
				} else {
					setState(repeatState, true);
				}
				break;
			case 4:
				baseState = testState;
				if (complexity == 0) {
					setState(complexityState, true);
				} else {
					setState(testState, true);
				}
				break;
			case 21:
				setState(complexityState, true);
				break;

			case 22:
				setState(continueTState, true);
				break;
			case 23:
				// Repeat starts at once, while a new test needs confirmation if it would replace
				// an unfinished one.
				if (baseState == repeatState) {
					setState(startRState, true);
				} else {
					if (existNotCompletedTest()) {
						setState(confirmResetState, true);
					} else {
						setState(startTState, true);
					}
				}
				break;
			case 24:
				if (baseState == repeatState) {
					setState(statRState, true);
				} else {
					setState(statTState, true);
				}
				break;
			case 27:
				// The first tap opens the 4.0 window and posts a toast on the UI thread, as
				// Android requires for Toast. A second tap inside the window starts the test and
				// closes the window.
				if (confirmedTime > 0) {
					setState(startTState, true);
					confirmedTime = 0;
				} else {
					confirmedTime = 4.0f;
					Engine.postUIRunnable(new Runnable() {
					    @Override
					    public void run() {
					        Toast.makeText(Engine.getContext(), Strings.confirm, Toast.LENGTH_SHORT).show();
					    }
					});
				}
				break;
			case 28:
				setState(testState, true);
				break;
			}
			
			// Outside the learn menu, a table label (the one shown in StartLState) leads back to
			// the learn menu. Inside it, the tap picks a table, for example code 7 gives
			// lcomplexity 4.
			if (code >= 5 && code <= 12) {
				if (state != learnState) {
					setState(learnState, true);
				} else {
					lcomplexity = code - 3;
					setState(startLState, true);
				}
			}

			// Outside the chooser, the shown table label reopens it. Inside, the tap sets the
			// table, for example code 16 gives complexity 5, and returns to the repeat or test
			// menu.
			if (code >= 13 && code <= 20) {
				if (state != complexityState) {
					setState(complexityState, true);
				} else {
					complexity = code - 11;
					setState(baseState, true);
				}
			}
		}
	}


	/**
	 * setState calls init, MenuScreen.setView calls setView, and update runs every frame. onTouch
	 * receives the tapped group's number.
	 */
	private interface State {
		void init(boolean animate);
		void update();
		void onTouch(int code);
		void setView();
		void onBackPressed();
	}
}
