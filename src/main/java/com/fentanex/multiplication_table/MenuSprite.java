/*
 * One character sprite of a MenuRGroup caption, driven by a small state machine. setPosition
 * stores the size and position it is given and shows the character at rest. assemble, move and
 * away switch it into an animated mode, and update advances that mode each frame until it returns
 * to IDLE, which isMoving reports. ASSEMBLE and MOVE pull the sprite toward a target with a damped
 * spring, while AWAY pushes it outward in a random direction and fades it. Each sprite writes the
 * alpha of the whole shared group, so sprites of one group overwrite each other's value within a
 * frame.
 */
package com.fentanex.multiplication_table;

import welritor.dev.EngineCore.RGroup;
import welritor.dev.EngineCore.Random;
import welritor.dev.EngineCore.RectBounds;
import welritor.dev.EngineCore.Sprite;
import welritor.dev.EngineCore.Vec2;

public class MenuSprite extends Sprite {
	public MenuSprite(RGroup rgroup_) {
		super(rgroup_);
	}

	@Override
	protected void setPosition(float halfWidth_, float halfHeight_, float dx_, float dy_, float angle_) {
		halfSize.set(halfWidth_, halfHeight_);
		position.set(dx_, dy_);
		world = getWorldBounds();
		mode = Mode.IDLE;
		center(halfSize.x, halfSize.y).move(position);
	}

	public void setInactive() {
		mode = Mode.IDLE;
	}
	
	public void away(float alpha_) {
		mode = Mode.AWAY;
		// Starting stateTime at 1 - alpha makes the fade begin at the group's current alpha: with
		// alpha 0.5 it fades from 0.5 to 0 in 0.5 s, and with alpha 1 it takes 1 s.
		stateTime = 1.0f - alpha_;
		// A random unit direction, scaled to length 2, serves as a constant acceleration from
		// rest.
		acceleration.set(Random.nextFloat() - 0.5f, Random.nextFloat() - 0.5f).norm();
		acceleration.mul(2.0f);
		velocity.zero();
	}

	public void move(float deltaY_) {
		mode = Mode.MOVE;
		stateTime = 0.0f;
		target.set(position).add(0.0f, deltaY_);
		velocity.zero();
	}

	public void assemble(float alpha_) {
		mode = Mode.ASSEMBLE;
		stateTime = 0.0f;
		alpha = alpha_;
		target.set(position);
		velocity.zero();
		// The start point is a random direction at distance world.height() from the origin, while
		// target keeps the laid-out position.
		position.set(Random.nextFloat() - 0.5f, Random.nextFloat() - 0.5f).norm();
		position.mul(world.height());
	}
	
	public boolean isMoving() {
		return mode != Mode.IDLE;
	}
	
	@Override
	public void update(float deltaTime_) {
		if(mode == Mode.IDLE) return;
		stateTime += deltaTime_;
		switch(mode) {
			case ASSEMBLE: {
				// Alpha grows by one unit per second of elapsed time, capped at this sprite's
				// alpha.
				float a = stateTime;
				if(a > alpha) a = alpha;
				rgroup.setAlpha(a);
				// acceleration is reused: first as the unit displacement, whose length is dist,
				// then scaled so that the spring pull is 50 times the displacement; friction then
				// adds -10 times the velocity. As a continuous spring this is underdamped
				// (critical damping would be about 14.1), so the sprite overshoots its target
				// slightly.
				float dist = acceleration.set(target).sub(position).norm();
				acceleration.mul(DIST_SPRING_CONST * dist);
				float vel = scratch.set(velocity).norm();
				acceleration.add(scratch, -VEL_FRICTION_CONST * vel);
				velocity.add(acceleration, deltaTime_);
				position.add(velocity, deltaTime_);
				// Finishes only when the speed at the start of the step is below 0.1 and the
				// distance is below 0.0001, then snaps exactly onto target.
				if(vel < 0.1f) {
					if(dist < 0.0001f) {
						position.set(target);
						mode = Mode.IDLE;
					}
				}
				center(halfSize.x, halfSize.y).move(position);
				break;
			} case AWAY: {
				float a = 1.0f - stateTime;
				if(a < 0.0f) a = 0.0f;
				rgroup.setAlpha(a);
				velocity.add(acceleration, deltaTime_);
				position.add(velocity, deltaTime_);
				center(halfSize.x, halfSize.y).move(position);
				// The flight ends once the sprite is fully transparent or lies entirely outside
				// the world bounds on any side.
				if(a == 0.0f || position.x < world.left() - halfSize.x || position.x > world.right() + halfSize.x ||
						position.y < world.bottom() - halfSize.y || position.y > world.top() + halfSize.y) {
					mode = Mode.IDLE;
				}
				break;
			} case MOVE: {
				float dist = acceleration.set(target).sub(position).norm();
				acceleration.mul(DIST_SPRING_CONST * dist);
				float vel = scratch.set(velocity).norm();
				acceleration.add(scratch, -VEL_FRICTION_CONST * vel);
				velocity.add(acceleration, deltaTime_);
				position.add(velocity, deltaTime_);
				if(vel < 0.1f) {
					if(dist < 0.0001f) {
						position.set(target);
						mode = Mode.IDLE;
					}
				}
				center(halfSize.x, halfSize.y).move(position);
				break;
			} case IDLE:
				break;
			default:
				break;
		}
	}
	
	private final Vec2 halfSize = new Vec2();
	private final Vec2 position = new Vec2();
	private final Vec2 velocity = new Vec2();
	private final Vec2 acceleration = new Vec2();
	private final Vec2 scratch = new Vec2();
	private final Vec2 target = new Vec2();
	private RectBounds world;
	private Mode mode;
	public enum Mode {
		IDLE, AWAY, MOVE, ASSEMBLE
	}
	private float stateTime, alpha;
	private static final float DIST_SPRING_CONST = 50.0f;
	private static final float VEL_FRICTION_CONST = 10.0f;
}
