/*
 * Shows a fixed drill of multiplication and division facts for one number, one expression at a
 * time; the number, kept as complexity, comes from the saved menu state. The constructor builds
 * all 32 expressions up front, and setView caches the world bounds and prints the heading and the
 * current expression. Each touch advances to the next expression and, after the last, returns to
 * the menu. update makes the expression blink on a 2.5-second cycle by changing the alpha of its
 * sprite group; the heading group is not faded here.
 */
package com.fentanex.multiplication_table;

import welritor.dev.EngineCore.Engine;
import welritor.dev.EngineCore.Font;
import welritor.dev.EngineCore.GL2;
import welritor.dev.EngineCore.Image;
import welritor.dev.EngineCore.RGroup;
import welritor.dev.EngineCore.RScreen;
import welritor.dev.EngineCore.RectBounds;
import welritor.dev.EngineCore.Sprite;
import welritor.dev.EngineCore.TextFile;
import welritor.dev.EngineCore.Vec2;
import welritor.dev.EngineCore.Vibrator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class LearningScreen extends RScreen {
	public enum Operation {
		PLUS, MINUS, MUL, DIV
	}
	/**
	 * One displayed fact; toString renders it as first, operator, second and result, e.g. "12 : 3
	 * = 4", using '*' for multiplication and ':' for division.
	 */
	private static class Expression {
		int first;
		Operation operation;
		int result;
		int second;
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(first);
			switch(operation) {
				case PLUS:
					sb.append(" + ");
					break;
				case MINUS:
					sb.append(" - ");
					break;
				case MUL:
					sb.append(" * ");
					break;
				case DIV:
					sb.append(" : ");
					break;
			}
			sb.append(second).append(" = ").append(result);
			return sb.toString();
		}
	}
	public LearningScreen() {
		new Image(this, "bg32.png", Image.Sizing.SIZING_FILL, Image.Alignment.ALIGNMENT_RIGHT, Image.Alignment.ALIGNMENT_TOP);
		// Each group gets a fixed number of sprites up front: 25 for the expression text and 30
		// for the heading.
		exp = new RGroup(this, 25);
		int i;
		for(i = 0; i < 25; i++) {
			new Sprite(exp);
		}
		gcomplexity = new RGroup(this, 30);
		for(i = 0; i < 30; i++) {
			new Sprite(gcomplexity);
		}
		gcomplexity.setRed(0.0f);
		gcomplexity.setGreen(0.0f);
		gcomplexity.setBlue(0.5f);
		List<String> ms;
		try {
			// The second line of the menu state file gives the number to drill; if the file is
			// missing, the fallback list makes it 0.
			ms = TextFile.readTextFile("menu state");
		} catch(FileNotFoundException e) {
			ms = new ArrayList<String>();
			ms.add("first");
			ms.add("0");
			ms.add("0");
		}
		complexity = Integer.parseInt(ms.get(1));
		generate();
		iexp = 0;
		// Index 0 always exists, because generate adds 32 entries whatever the complexity.
		expression = expressions.get(iexp);
	}
	/**
	 * Appends four blocks of eight, for i from 2 to 9: n * i, (n*i) : n, i * n and (n*i) : i. With
	 * complexity 3 and i = 4, these are 3 * 4 = 12, 12 : 3 = 4, 4 * 3 = 12 and 12 : 4 = 3.
	 */
	private void generate() {
		int complex_ = complexity;
		for(int i = 2; i <= 9; i++) {
			Expression exp_ = new Expression();
			expressions.add(exp_);
			exp_.first = complex_;
			exp_.second = i;
			exp_.operation = Operation.MUL;
			exp_.result = complex_ * i;
		}
		for(int i = 2; i <= 9; i++) {
			Expression exp_ = new Expression();
			expressions.add(exp_);
			exp_.first = complex_ * i;
			exp_.second = complex_;
			exp_.operation = Operation.DIV;
			exp_.result = i;
		}
		for(int i = 2; i <= 9; i++) {
			Expression exp_ = new Expression();
			expressions.add(exp_);
			exp_.first = i;
			exp_.second = complex_;
			exp_.operation = Operation.MUL;
			exp_.result = i * complex_;
		}
		for(int i = 2; i <= 9; i++) {
			Expression exp_ = new Expression();
			expressions.add(exp_);
			exp_.first = i * complex_;
			exp_.second = i;
			exp_.operation = Operation.DIV;
			exp_.result = complex_;
		}
	}
	@Override
	protected void initGL() {
		super.initGL();
		GL2.glClearColor(0.2f, 0.1f, 0.3f, 1.0f); // Установка цвета очистки
	}

	@Override
	protected void onBackPressed() {
		Vibrator.vibrate(30);
		Engine.setActiveScreen(ScreenSwitcher.ScreenType.MENU);
	}

	@Override
	protected void setView(Engine.VBounds bounds_) {
		super.setView(bounds_);
		world = getWorldBounds();
		// world is cached here before printexp runs, which places the expression 70% of the world
		// height above the bottom edge.
		font.print(gcomplexity, Strings.muldivby + " " + complexity, 0.15f, world.center.x, world.top() - 0.05f, Font.Align.CENTER);
		printexp();
	}
	
	/**
	 * Alpha cycle with a 2.5 s period. It rises as 3*t to 1 at about 0.33 s (t = 0.2 gives 0.6),
	 * holds 1 until 2.0 s and falls as 1 - 3*(t - 2) to 0 by about 2.33 s (t = 2.1 gives 0.7). It
	 * then stays 0 until 2.5 s, when stateTime resets. Touches do not reset stateTime, so a new
	 * expression appears at whatever point of the cycle is current.
	 */
	@Override
	public void update(float deltaTime_) {
		super.update(deltaTime_);
		stateTime += deltaTime_;
		float a;
		if(stateTime < 0.5f) {
			a = stateTime * 3.0f;
			if(a > 1.0f) a = 1.0f;
		} else if(stateTime < 2.0f){
			a = 1.0f;
		} else if(stateTime < 2.5f) {
			a = 1.0f - (stateTime - 2.0f) * 3.0f;
			if(a < 0.0f) a = 0.0f;
		} else {
			a = 0.0f;
			stateTime = 0.0f;
		}
		exp.setAlpha(a);
	}
	
	private RectBounds world;
	private float stateTime;
	private void printexp() {
		if(expression != null) {
			// This opaque setting lasts only until the next update, which overwrites alpha with
			// the cycle value.
			exp.setAlpha(1.0f);
			exp.setRed(0.0f);
			exp.setGreen(0.0f);
			exp.setBlue(0.5f);
			font.print(exp, expression.toString(), 0.3f, world.center.x, world.bottom() + world.height() * 0.7f, Font.Align.CENTER);
		}
	}
	/**
	 * Always returns true. With 32 expressions, touches 1 to 31 show indices 1 to 31, and the 32nd
	 * touch clears expression and switches to the menu.
	 */
	@Override
	protected boolean onTouchDown(Vec2 touch_, int pointerID_) {
		iexp++;
		if(iexp == expressions.size()) {
			expression = null;
			Engine.setActiveScreen(ScreenSwitcher.ScreenType.MENU);
		} else {
			expression = expressions.get(iexp);
			printexp();
		}
		return true;
	}
	private Font font = new Font("Cambria55metall");
	private final List<Expression> expressions = new ArrayList<Expression>();
	private RGroup exp;
	private int complexity;
	private int iexp;
	private Expression expression;
	private RGroup gcomplexity;
}
