/*
 * Android entry activity: after the GameActivity setup it turns on touch and key filtering,
 * registers ScreenSwitcher to build screens, and loads the localized text into Strings so screens
 * can read it.
 */
package com.fentanex.multiplication_table;

import android.os.Bundle;

import welritor.dev.EngineCore.Engine;
import welritor.dev.EngineCore.GameActivity;
import welritor.dev.EngineCore.Keys;
import welritor.dev.EngineCore.Touches;

public class MainActivity extends GameActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Touches.on(Touches.FilterType.LAST_MOVES);
    Keys.on(Keys.FilterType.BACK_AND_MENU);
	  Engine.setScreenProvider(new ScreenSwitcher());
	  Strings.init(this.getResources());
  }
}
