/*
 * Keeps one textured quad as eight position floats and matching texture coordinates inside arrays
 * shared with an RGroup, starting at startIndex. The arrays arrive through initCoordsArrays;
 * center, rotate, scale, shift and move then rewrite the quad in place and return this so calls
 * chain. setArea and setFrameNum have the Area fill the texture coordinates. Touch, pause, music
 * and message hooks do nothing here and report unhandled, for subclasses to override.
 */
package welritor.dev.EngineCore;

public class Sprite {

    protected Area area;

    private float[] coords; // ссылки с RGroup
    private float[] texCoords;
    /**
     * Offset of this sprite's first float in coords and texCoords; each geometry method touches
     * the eight floats from here.
     */
    private int startIndex;
    protected RGroup rgroup;

    public Sprite() {}

    public Sprite(RGroup rgroup) {
        this.rgroup = rgroup;
        rgroup.addSprite(this);
    }

    public Sprite(RGroup rgroup, Area area) {
        this(rgroup);
        setArea(area);
    }

    public void setArea(Area area) {
        this.area = area;
        // A new area starts at frame 0; later frames come through setFrameNum, which needs this
        // area set first.
        area.getTexCoords(texCoords, startIndex, 0);
    }

    protected void setFrameNum(int frameNum) {
        area.getTexCoords(texCoords, startIndex, frameNum);
    }

    public RGroup getParent() {
        return rgroup;
    }

    public Screen getScreen() {
        return rgroup.getScreen();
    }

    public RectBounds getWorldBounds() {
        return rgroup.getWorldBounds();
    }

    public boolean isMe(Vec2 touch){
        return false;
    }

    public void update(float deltaTime) {
    }

    protected void initCoordsArrays(float[] coords, float[] texCoords, int startIndex) {
        this.coords = coords;
        this.texCoords = texCoords;
        this.startIndex = startIndex;
    }

    protected void setPosition(float halfWidth, float halfHeight, float dx, float dy, float angle) {
        // Order matters: centering puts the quad around the origin, so rotate turns it about its
        // own centre before move places it; moving first would swing it around the world origin.
        center(halfWidth, halfHeight).rotate(angle).move(dx, dy);
    }

    public Sprite center(float halfWidth) {
        coords[startIndex] = -halfWidth;
        coords[startIndex + 1] = -halfWidth;
        coords[startIndex + 2] = halfWidth;
        coords[startIndex + 3] = -halfWidth;
        coords[startIndex + 4] = halfWidth;
        coords[startIndex + 5] = halfWidth;
        coords[startIndex + 6] = -halfWidth;
        coords[startIndex + 7] = halfWidth;
        return this;
    }

    /**
     * Writes the corners as (-w,-h), (w,-h), (w,h), (-w,h); shift relies on the last two being the
     * +halfHeight edge.
     */
    public Sprite center(float halfWidth, float halfHeight) {
        coords[startIndex] = -halfWidth;
        coords[startIndex + 1] = -halfHeight;
        coords[startIndex + 2] = halfWidth;
        coords[startIndex + 3] = -halfHeight;
        coords[startIndex + 4] = halfWidth;
        coords[startIndex + 5] = halfHeight;
        coords[startIndex + 6] = -halfWidth;
        coords[startIndex + 7] = halfHeight;
        return this;
    }

    public Sprite move(float dx, float dy) {
        for (int i = 0; i < 8; i += 2) {
            coords[startIndex + i] += dx;
            coords[startIndex + i + 1] += dy;
        }
        return this;
    }

    public Sprite move(Vec2 d) {
        for (int i = 0; i < 8; i += 2) {
            coords[startIndex + i] += d.x;
            coords[startIndex + i + 1] += d.y;
        }
        return this;
    }

    public Sprite rotate(float angle) {
        if (angle != 0) {
            // Angle is in degrees; 90 gives cos 0 and sin 1, turning the corner (1,0) into (0,1)
            // about the origin. Zero skips the work.
            double rad = angle * (Math.PI / 180.0);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            for (int i = 0; i < 8; i += 2) {
                // x is saved because its slot is overwritten before the new y is computed.
                float x = coords[startIndex + i];
                coords[startIndex + i] = x * cos - coords[startIndex + i + 1] * sin;
                coords[startIndex + i + 1] = x * sin + coords[startIndex + i + 1] * cos;
            }
        }
        return this;
    }

    public Sprite scale(float scale) {
        if (scale != 1) {
            // Scales every float about the origin, so calling it after move also scales the
            // position.
            for (int i = 0; i < 8; i++)
                coords[startIndex + i] *= scale;
        }
        return this;
    }

    public Sprite shift(float dx) {
        if (dx != 0) {
            // Shears the quad: only the x of corners 2 and 3 move, so after center(1, 1) and
            // shift(0.5) the +halfHeight edge runs from -0.5 to 1.5.
            coords[startIndex + 4] += dx;
            coords[startIndex + 6] += dx;
        }
        return this;
    }

    public Area area() {
        return area;
    }

    public RGroup rgroup() {
        return rgroup;
    }

    protected void onActivate() {
    }

    protected void setView(Engine.VBounds vBounds) {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onMusicComplete(Music music) {
    }

    protected void onUserEvent(Engine.GlMsg msg) {
    }

    protected boolean onTouchDown(Vec2 touch, int pointerID) { // point handled=true
        return false;
    }

    protected boolean onTouchMove(Vec2 touch, int pointerID) {
        return false;
    }

    protected boolean onTouchUp(Vec2 touch, int pointerID) {
        return false;
    }
}
