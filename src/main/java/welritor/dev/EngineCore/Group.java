/*
 * Passes frame updates, lifecycle events and touches down a tree of nodes. Each node may own a
 * World holding world bounds, a world-to-GL matrix, a screen-to-world matrix and the last touch
 * point; a node without one uses its nearest ancestor's. Activate, view, resume, music and user
 * events run on the node first and then on its children in list order, while pause, save and
 * dispose events run the children last-to-first before the node itself. Touch is handled in two
 * passes: the pre-touch pass converts screen coordinates parent-first, then the touch pass goes
 * children-first and reads the stored touch point. In both passes the first handler that returns
 * true stops the walk.
 */
package welritor.dev.EngineCore;

import java.util.ArrayList;
import java.util.List;

public class Group {

	/**
	 * Set by addChild and null on a root; getScreen and getWorld recurse through it, so a root
	 * must override getScreen and call useOwnWorld.
	 */
	protected Group parent;
	/**
	 * Null until useOwnWorld is called; after that, this node and every descendant without its own
	 * World share it.
	 */
	private World world;
	protected final List<Group> childs = new ArrayList<Group>();

	private class World {

		private final RectBounds world = new RectBounds(false);
		private final Matrix2 matWorldToGL = new Matrix2();
		private final Matrix2 matScreenToWorld = new Matrix2();
		private final Vec2 touch = new Vec2();

		public RectBounds getWorldBounds () {
			return world;
		}

		public Matrix2 getMatWorldToGL () {
			return matWorldToGL;
		}

		public Matrix2 getMatScreenToWorld () {
			return matScreenToWorld;
		}

		public Vec2 getTouch () {
			return touch;
		}

		/**
		 * Overwrites the one Vec2 in place, so every getTouch caller sees the new point and must
		 * copy it to keep an older one.
		 */
		public void touchToWorld (float x, float y) {
			touch.set(x, y).transform(matScreenToWorld);
		}

	}

	/**
	 * Appending means the child is visited last in forward walks and first in reverse walks.
	 */
	public void addChild (Group child) {
		child.parent = this;
		childs.add(child);
	}

	public Group getParent () {
		return parent;
	}

	public Screen getScreen () {
		return parent.getScreen();
	}

	private World getWorld () {
		// Climbs parents until it reaches a node that owns a World.
		return world == null? parent.getWorld(): world;
	}

	public void useOwnWorld () {
		if (world == null)
			world = new World();
	}

	public RectBounds getWorldBounds () {
		return getWorld().getWorldBounds();
	}

	public Matrix2 getMatWorldToGL () {
		return getWorld().getMatWorldToGL();
	}

	public Matrix2 getMatScreenToWorld () {
		return getWorld().getMatScreenToWorld();
	}

	public Vec2 getTouch () {
		return getWorld().getTouch();
	}

	/**
	 * Only World owners convert the point. Other nodes rely on an ancestor having converted it
	 * earlier in the same pre-touch walk, which visits parents before children.
	 */
	public void touchToWorld (float x, float y) {
		if (world != null)
			world.touchToWorld(x, y);
	}

	public void update (float deltaTime) {
		// The count is read once, so children added during the loop are not visited until the next
		// call.
		for (int i = 0, cnt = childs.size(); i < cnt; i++)
			childs.get(i).update(deltaTime);
	}

	public void render (float deltaTime) {
		for (int i = 0, cnt = childs.size(); i < cnt; i++)
			childs.get(i).render(deltaTime);
	}

	public void fireOnActivate () {

		onActivate();
		for (int i = 0, cnt = childs.size(); i < cnt; i++)
			childs.get(i).fireOnActivate();
	}

	public void fireSetView (Engine.VBounds vBounds) {

		setView(vBounds);
		for (int i = 0, cnt = childs.size(); i < cnt; i++)
			childs.get(i).fireSetView(vBounds);
	}

	/**
	 * Teardown runs in reverse: the last-added child pauses first and the parent pauses last.
	 */
	public void fireOnPause () {

		for (int i = childs.size() - 1; i>= 0; i--)
			childs.get(i).fireOnPause();
		onPause();
	}

	public void fireOnResume () {

		onResume();
		for (int i = 0, cnt = childs.size(); i < cnt; i++)
			childs.get(i).fireOnResume();
	}

	public void fireDoSave () {

		for (int i = childs.size() - 1; i>= 0; i--)
			childs.get(i).fireDoSave();
		doSave();
	}

	public void fireOnGlDispose () {

		for (int i = childs.size() - 1; i>= 0; i--)
			childs.get(i).fireOnGlDispose();
		onGlDispose();
	}

	public void fireOnDispose () {

		for (int i = childs.size() - 1; i>= 0; i--)
			childs.get(i).fireOnDispose();
		onDispose();
	}

	public void fireOnMusicComplete (Music music) {

		onMusicComplete(music);
		for (int i = 0, cnt = childs.size(); i < cnt; i++)
			childs.get(i).fireOnMusicComplete(music);
	}

	public void fireOnUserEvent (Engine.GlMsg msg) {

		onUserEvent(msg);
		for (int i = 0, cnt = childs.size(); i < cnt; i++)
			childs.get(i).fireOnUserEvent(msg);
	}

	public boolean fireOnPreTouchDown (float x, float y, int pointerID) {

		touchToWorld(x, y);
		// If this node consumes the event, its children are never asked. Otherwise the children
		// are tried in order and the first that returns true ends the walk with true.
		if (!onPreTouchDown(getTouch(), pointerID)) {
			for (int i = 0, cnt = childs.size(); i < cnt; i++)
				if (childs.get(i).fireOnPreTouchDown(x, y, pointerID))
					return true;
		} else
			return true;
		return false;
	}

	public boolean fireOnPreTouchMove (float x, float y, int pointerID) {

		touchToWorld(x, y);
		if (!onPreTouchMove(getTouch(), pointerID)) {
			for (int i = 0, cnt = childs.size(); i < cnt; i++)
				if (childs.get(i).fireOnPreTouchMove(x, y, pointerID))
					return true;
		} else
			return true;
		return false;
	}

	public boolean fireOnPreTouchUp (float x, float y, int pointerID) {

		touchToWorld(x, y);
		if (!onPreTouchUp(getTouch(), pointerID)) {
			for (int i = 0, cnt = childs.size(); i < cnt; i++)
				if (childs.get(i).fireOnPreTouchUp(x, y, pointerID))
					return true;
		} else
			return true;
		return false;
	}

	public boolean fireOnTouchDown (int pointerID) {

		// There is no conversion here; getTouch returns whatever the last pre-touch pass stored.
		// The last-added child gets the first chance, and this node is asked only if no child
		// consumes the event.
		for (int i = childs.size() - 1; i >= 0; i--)
			if (childs.get(i).fireOnTouchDown(pointerID))
				return true;
		return onTouchDown(getTouch(), pointerID);
	}

	public boolean fireOnTouchMove (int pointerID) {

		for (int i = childs.size() - 1; i >= 0; i--)
			if (childs.get(i).fireOnTouchMove(pointerID))
				return true;
		return onTouchMove(getTouch(), pointerID);
	}

	public boolean fireOnTouchUp (int pointerID) {

		for (int i = childs.size() - 1; i >= 0; i--)
			if (childs.get(i).fireOnTouchUp(pointerID))
				return true;
		return onTouchUp(getTouch(), pointerID);
	}


	protected void onActivate () {
	}


	protected void setView (Engine.VBounds vBounds) {
	}

	protected void onPause () {
	}

	protected void onResume () {
	}

	protected void doSave () {
	}

	protected void onGlDispose () {
	}

	protected void onDispose () {
	}

	protected void onMusicComplete (Music music) {
	}

	protected void onUserEvent (Engine.GlMsg msg) {
	}

	/**
	 * Hooks return true to consume the event and stop the remaining walk.
	 */
	protected boolean onPreTouchDown (Vec2 touch, int pointerID) {
		return false;
	}

	protected boolean onPreTouchMove (Vec2 touch, int pointerID) {
		return false;
	}

	protected boolean onPreTouchUp (Vec2 touch, int pointerID) {
		return false;
	}
	
	protected boolean onTouchDown (Vec2 touch, int pointerID) {
		return false;
	}
	
	protected boolean onTouchMove (Vec2 touch, int pointerID) {
		return false;
	}
	
	protected boolean onTouchUp (Vec2 touch, int pointerID) {
		return false;
	}
}
