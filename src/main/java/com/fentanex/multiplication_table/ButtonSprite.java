/*
 * A rectangular button that forwards hits to a TrainingScreen. setPosition lays out its frame and
 * centers its paired ButtonCharSprite at the same point, and onTouchDown tests a touch against
 * that rectangle, pulses the character and passes the button's code to the screen.
 */
package com.fentanex.multiplication_table;

import welritor.dev.EngineCore.Area;
import welritor.dev.EngineCore.RGroup;
import welritor.dev.EngineCore.Sprite;
import welritor.dev.EngineCore.Vec2;

public class ButtonSprite extends Sprite {
	public ButtonSprite(RGroup rgroup_, Area area_, ButtonCharSprite charSprite_, TrainingScreen screen, int code_) {
		super(rgroup_, area_);
		charSprite = charSprite_;
		this.screen = screen;
		code = code_;
	}

	public void setPosition(float halfWidth_, float halfHeight_, float dx_, float dy_) {
		// The drawn frame is 0.005 smaller per side than the hit area stored below.
		center(halfWidth_ - 0.005f, halfHeight_ - 0.005f).move(dx_, dy_);
		halfWidth = halfWidth_;
		halfHeight = halfHeight_;
		dx = dx_;
		dy = dy_;
		charSprite.pos(dx_, dy_);
	}

	@Override
	protected boolean onTouchDown(Vec2 touch_, int pointerID_) {
		// Strict comparisons mean a touch exactly on an edge misses.
		if(touch_.x - dx > -halfWidth && touch_.x - dx < halfWidth &&
				touch_.y - dy > -halfHeight && touch_.y - dy < halfHeight) {
			charSprite.onTouch();
			screen.onButtonTouch(code);
		}
		// Returns false even after a hit.
		return false;
	}

	private ButtonCharSprite charSprite;
	private float dx, dy;
	private float halfWidth, halfHeight;
	private TrainingScreen screen;
	private int code;
}
