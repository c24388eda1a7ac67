/*
 * Builds screens for the engine. A change-screen message gets a fresh MenuScreen, LearningScreen
 * or TrainingScreen chosen by the ScreenType it carries, surface creation starts at the menu, and
 * any other message type ends in a RuntimeException.
 */
package com.fentanex.multiplication_table;

import welritor.dev.EngineCore.Engine;
import welritor.dev.EngineCore.Screen;

public class ScreenSwitcher implements Engine.ScreenProvider {
	public enum ScreenType {
		MENU, LEARN, REPEAT
	}
	@Override
	public Screen getScreen(Engine.GlMsg msg_, Engine.VBounds bounds_) {
		switch(msg_.type) {
			case DO_CHANGE_SCREEN:
				// Each request returns a new instance, so no screen state carries over between
				// switches.
				switch((ScreenType)msg_.obj) {
					case MENU:
						return new MenuScreen();
					case LEARN:
						return new LearningScreen();
					case REPEAT:
						return new TrainingScreen();
				}
				break;
			case ON_SURFACE_CREATED:
				return new MenuScreen();
			default:
				break;
		}
		throw new RuntimeException("Incorrect using of class 'ScreenSwitcher', msg.type=" + msg_.type);
	}
}
