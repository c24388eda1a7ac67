/*
 * Shows one texture through a single sprite, which is resized and placed each time the view is
 * set. The first constructor stretches the sprite over the world bounds. The second keeps the
 * texture's width/height ratio and either fits the sprite inside the bounds or fills them, then
 * aligns it along whichever axis is left free.
 */
package welritor.dev.EngineCore;

public class Image extends RGroup {

	public enum Sizing {
		SIZING_FIT,
		SIZING_FILL
	}

	public enum Alignment {
		ALIGNMENT_LEFT,
		ALIGNMENT_BOTTOM,
		ALIGNMENT_CENTER,
		ALIGNMENT_RIGHT,
		ALIGNMENT_TOP
	}

	private final boolean keepAspect;
	private final Sizing sizingMethod;
	private final Alignment alignH;
	private final Alignment alignV;

	public Image (RScreen screen, String fileName) {

		super(screen, TextureMgr.getTexture(fileName), 1);
		new Sprite(this, new Area(0f, 0f, 1f, 1f));
		// The sizing and alignment fields are ignored when keepAspect is false.
		keepAspect = false;
		sizingMethod = Sizing.SIZING_FILL;
		alignH = Alignment.ALIGNMENT_CENTER;
		alignV = Alignment.ALIGNMENT_CENTER;
	}

	public Image (
		RScreen screen,
		String fileName,
		Sizing sizingMethod,
		Alignment alignH,
		Alignment alignV
	) {

		super(screen, TextureMgr.getTexture(fileName), 1);
		new Sprite(this, new Area(0f, 0f, 1f, 1f));
		keepAspect = true;
		this.sizingMethod = sizingMethod;
		this.alignH = alignH;
		this.alignV = alignV;
	}

	@Override
	protected void setView (Engine.VBounds vBounds) {

		RectBounds world = getWorldBounds();
		if(!keepAspect)
			getSprite(0).center(world.halfWidth(), world.halfHeight()).move(world.center);
		else {
			float aspect = world.aspect();
			float imgAspect = texture.width() / (float)(texture.height());
			float hw, hh, x, y;
			// Picks which axis matches the world. Example with aspect 2 and imgAspect 1:
			// SIZING_FILL takes this branch, giving hw = halfWidth and hh = halfWidth, so the
			// sprite overflows vertically. SIZING_FIT takes the else branch, giving hh =
			// halfHeight and hw = halfHeight.
			if((aspect > imgAspect && sizingMethod == Sizing.SIZING_FILL)
			|| (aspect <= imgAspect && sizingMethod == Sizing.SIZING_FIT)) {
				hw = world.halfWidth();
				x = world.center.x;
				hh = world.halfWidth() / imgAspect;
				// Only the free vertical axis is aligned here; alignH has no effect in this
				// branch.
				if(alignV == Alignment.ALIGNMENT_BOTTOM)
					y = world.bottom() + hh;
				else if(alignV == Alignment.ALIGNMENT_TOP)
					y = world.top() - hh;
				else
					y = world.center.y;
			}
			else {
				hh = world.halfHeight();
				y = world.center.y;
				hw = world.halfHeight() * imgAspect;
				// Here the width is the free axis, so only alignH applies.
				if(alignH == Alignment.ALIGNMENT_LEFT)
					x = world.left() + hw;
				else if(alignH == Alignment.ALIGNMENT_RIGHT)
					x = world.right() - hw;
				else
					x = world.center.x;
			}
			getSprite(0).center(hw, hh).move(x, y);
		}
	}

}
