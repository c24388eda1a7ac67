/*
 * Renders one menu caption as a group of per-character MenuSprite objects and handles taps on it.
 * init prints the caption at a distance below the top of the world, optionally letting the
 * characters assemble. A later animated init slides a caption that is already shown, changingState
 * sends it away or hides it, and update marks it hidden once the away flight ends. Taps whose y
 * falls inside the caption's text band are reported to the owning MenuScreen with the group's
 * code.
 */
package com.fentanex.multiplication_table;

import welritor.dev.EngineCore.Font;
import welritor.dev.EngineCore.RGroup;
import welritor.dev.EngineCore.RScreen;
import welritor.dev.EngineCore.RectBounds;
import welritor.dev.EngineCore.Vec2;

public class MenuRGroup extends RGroup {
	/**
	 * Allocates MAX_CHARS MenuSprite children up front for font.print to fill.
	 */
	public MenuRGroup(RScreen screen_, Font font_, int code_, float textSize_, String caption_, float alpha_) {
		font = font_;
		init(screen_, null, null, MAX_CHARS);
		for(int i = 0; i < MAX_CHARS; i++) {
			new MenuSprite(this);
		}
		code = code_;
		textSize = textSize_;
		caption = caption_;
		alpha = alpha_;
	}

	/**
	 * Variant without caption or code: code is 0 and alpha is 1, and a caption must come through
	 * init(String, float, boolean) before printing.
	 */
	public MenuRGroup(RScreen screen_, Font font_, float textSize_) {
		font = font_;
		init(screen_, null, null, MAX_CHARS);
		for(int i = 0; i < MAX_CHARS; i++) {
			new MenuSprite(this);
		}
		code = 0;
		textSize = textSize_;
		alpha = 1.0f;
	}

	public void changingState(boolean animate_) {
		// A non-animated change, or one made during an away flight, hides the group at once and
		// stops every character; a shown group under animation is flown away instead. Here a null
		// texture marks the group hidden, and onTouchDown relies on that.
		if(!animate_ || away) {
			texture = null;
			away = false;
			for(int i = 0; i < getCurSprites(); i++) {
				((MenuSprite) sprites.get(i)).setInactive();
			}
		}
		if(texture != null) {
			away();
		}
	}

	public void init(String caption_, float y_, boolean animate_) {
		caption = caption_;
		init(y_, animate_);
	}

	public void init(float y_, boolean animate_) {
		away = false;
		// A group already shown slides to the new height instead of being reprinted, keeping its
		// current caption.
		if(texture != null && animate_) {
			animateMove(y_);
		} else {
			RectBounds world_ = getWorldBounds();
			topY = world_.top() - y_;
			font.print(this, caption, textSize, world_.center.x, topY, Font.Align.CENTER);
			setAlpha(alpha);
			setRed(0.0f);
			setGreen(0.0f);
			setBlue(0.5f);
			if(animate_) {
				for(int i = 0; i < getCurSprites(); i++) {
					((MenuSprite) sprites.get(i)).assemble(alpha);
				}
			}
		}
	}
	
	/**
	 * Shifts every character by the change in topY. With world top 1.0, topY 0.8 and y_ 0.5, the
	 * new topY is 0.5 and each sprite moves by -0.3.
	 */
	public void animateMove(float y_) {
		RectBounds world_ = getWorldBounds();
		for(int i = 0; i < getCurSprites(); i++) {
			((MenuSprite) sprites.get(i)).move(world_.top() - y_ - topY);
		}
		topY = world_.top() - y_;
	}

	public void away() {
		away = true;
		for(int i = 0; i < getCurSprites(); i++) {
			((MenuSprite) sprites.get(i)).away(alpha);
		}
	}

	public boolean isMoving() {
		for(int i = 0; i < getCurSprites(); i++) {
			if(((MenuSprite) sprites.get(i)).isMoving()) return true;
		}
		return false;
	}

	@Override
	protected boolean onTouchDown(Vec2 touch_, int pointerID_) {
		// The hit band lies strictly between topY - textSize and topY, and x is not checked, so a
		// tap anywhere across the row counts. For example, topY 0.8 and textSize 0.1 accept 0.7 <
		// y < 0.8.
		if(texture != null && !away &&
				!(touch_.y <= topY - textSize) && !(touch_.y >= topY)) {
			((MenuScreen)getScreen()).onTouch(code);
			return true;
		}
		return false;
	}

	@Override
	public void update(float deltaTime_) {
		super.update(deltaTime_);
		// The away flight ends once no character is still moving; the group then counts as hidden.
		if(away && !isMoving()) {
			away = false;
			texture = null;
		}
	}

	private boolean away;
	private final Font font;
	private String caption;
	private float topY;
	private final float alpha;
	private final int code;
	private final float textSize;
	private final static int MAX_CHARS = 30;
}
