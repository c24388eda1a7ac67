/*
 * Draws a button's character and briefly enlarges it when touched. onTouch starts a pulse, and
 * update then draws the character at 1.5 times its half size until its frame counter passes 6,
 * after which it restores the normal size at the offset stored by pos.
 */
package com.fentanex.multiplication_table;

import welritor.dev.EngineCore.RGroup;
import welritor.dev.EngineCore.Sprite;

public class ButtonCharSprite extends Sprite {
	public ButtonCharSprite(RGroup rgroup_) {
		super(rgroup_);
	}

	@Override
	protected void setPosition(float halfWidth_, float halfHeight_, float dx_, float dy_, float angle_) {
		halfWidth = halfWidth_;
		halfHeight = halfHeight_;
	}

	public void pos(float dx_, float dy_) {
		dx = dx_;
		dy = dy_;
		center(halfWidth, halfHeight).move(dx_, dy_);
	}

	public void onTouch() {
		touched = true;
		count = 0;
	}

	@Override
	public void update(float deltaTime_) {
		if(touched) {
			count++;
			// count reaches 7 on the seventh update after a touch, so exactly six frames are drawn
			// enlarged.
			if(count > 6) {
				touched = false;
				center(halfWidth, halfHeight).move(dx, dy);
			} else {
				center(halfWidth * 1.5f, halfHeight * 1.5f).move(dx, dy);
			}
		}
	}
	private float dx, dy;
	private boolean touched;
	private int count;
	private float halfWidth, halfHeight;
}
