/*
 * Holds a sprite's position, half-size, angle, scale and dx, plus a second copy of the first four
 * kinds of value (the fields ending in 0) taken at init. The drawn geometry is rebuilt by the
 * chain reset, shift, scale, rotate, move. That chain runs in init, and in update only while
 * autoUpdate is on. Through SaveFileManager the sprite writes itself to, and rebuilds itself from,
 * one '@'-joined string. Hit testing maps a touch into the sprite's own frame before comparing it
 * with the half-size or with an attached shape.
 */
package welritor.dev.EngineCore;

public class ExtendedSprite extends Sprite implements SaveFileManager.LoaderObject
{
    /**
     * Half extents of the unscaled rectangle. reset centres the geometry on these, isMe multiplies
     * them by scale, and left, right, top and bottom use them unscaled.
     */
    protected float halfWidth, halfHeight;

    protected final Vec2 pos = new Vec2();
    /**
     * init sets pos0 to the same point as pos, and the setters below never touch it. It therefore
     * keeps the starting point while pos moves; angle0, dx0 and scale0 work the same way.
     */
    protected final Vec2 pos0 = new Vec2();

    protected float angle, angle0;
    protected float dx, dx0;
    protected float scale = 1, scale0 = 1;
    /**
     * While false, update does nothing, so changes made through setPos or setScale do not reach
     * the drawn geometry.
     */
    protected boolean autoUpdate = false;
    /**
     * When non-null, isMe hands the local touch point and the scale to this shape instead of
     * testing the rectangle.
     */
    protected Shape shape;

    public ExtendedSprite()
    {
        super();
    }

    public ExtendedSprite(RGroup rgroup)
    {
        super(rgroup);
    }

    public ExtendedSprite(RGroup rgroup, Area area)
    {
        super(rgroup, area);
    }

    /**
     * No super(...) call is written here, so the no-argument Sprite constructor runs first; init
     * then attaches the area and group and registers with the group.
     */
    public ExtendedSprite(RGroup rgroup, Area area,
                          float pos_x, float pos_y, float halfWidth, float halfHeight, float angle, float scale, float dx)
    {
        init(rgroup, area, pos_x, pos_y, halfWidth, halfHeight, angle, scale, dx);
    }

    public ExtendedSprite(RGroup rgroup, Area area,
                          float pos_x, float pos_y, float halfWidth, float halfHeight)
    {
        this(rgroup, area, pos_x, pos_y, halfWidth, halfHeight, 0, 1, 0);
    }

    @Override
    public void init(SaveFileManager.Loader loader, String save)
    {
        // Expected layout: version@x@y@halfWidth@halfHeight@angle@scale@dx@areaName@rgroupName,
        // ten fields. The version is parsed before the count is checked, so an unknown version
        // name makes valueOf throw IllegalArgumentException.
        String[] arr = save.split("@");
        int cnt = arr.length;
        SaveFileManager.SaveVersion ver = SaveFileManager.SaveVersion.valueOf(arr[0]);

        if (ver != SaveFileManager.SaveVersion.SAVE_VERSION_1)
            throw new RuntimeException("Incorrect save version");

        if (cnt != 10)
            throw new RuntimeException("Save string incorrect");

        float pos_x = Float.parseFloat(arr[1]);
        float pos_y = Float.parseFloat(arr[2]);
        float halfWidth = Float.parseFloat(arr[3]);
        float halfHeight = Float.parseFloat(arr[4]);
        float angle = Float.parseFloat(arr[5]);
        float scale = Float.parseFloat(arr[6]);
        float dx = Float.parseFloat(arr[7]);
        // Area and group are looked up by the names getSave wrote, so the loader must already know
        // those objects when this runs.
        Area area = (Area) loader.getObject(arr[8]);
        RGroup rgroup = (RGroup) loader.getObject(arr[9]);

        init(rgroup, area, pos_x, pos_y, halfWidth, halfHeight, angle, scale, dx);
    }

    public void init(RGroup rgroup, Area area,
                     float pos_x, float pos_y, float halfWidth, float halfHeight, float angle, float scale, float dx)
    {
        // pos0.set returns the vector that pos then copies, so both start at the same coordinates.
        pos.set(pos0.set(pos_x, pos_y));
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
        this.angle0 = angle;
        this.angle = angle;
        this.scale0 = scale;
        this.scale = scale;
        this.dx0 = dx;
        this.dx = dx;
        this.area = area;
        this.rgroup = rgroup;
        rgroup.addSprite(this);
        setFrameNum(0);
        // The transform order matters: scaling and rotating happen about the rectangle's centre
        // before move places it at pos. update repeats the same chain.
        reset().shift(dx).scale(scale).rotate(angle).move(pos);
    }

    @Override
    public String getSave(SaveFileManager.Loader loader)
    {
        // Writes the current pos, angle, scale and dx, not the 0 values. After a reload, the saved
        // current state becomes the new starting values as well.
        StringBuilder sb = new StringBuilder(SaveFileManager.SaveVersion.SAVE_VERSION_1.toString());
        sb.append("@").append(pos.x).append("@").append(pos.y).append("@").
                append(halfWidth).append("@").append(halfHeight);
        sb.append("@").append(angle).append("@").append(scale).append("@").append(dx);
        sb.append("@").append(loader.getName(area)).append("@").
                append(loader.getName(rgroup));

        return sb.toString();
    }

    public Sprite reset()
    {
        return center(halfWidth, halfHeight);
    }

    /**
     * A single scratch vector is reused by every isMe call on this sprite, so a touch test
     * allocates nothing.
     */
    protected final Vec2 touchVec = new Vec2();

    @Override
    public boolean isMe(Vec2 touch)
    {
        // Subtracting pos and rotating by -angle puts the touch in the sprite's unrotated frame;
        // dx is not applied here. Example: pos (10,0), angle 0, halfWidth 2, scale 1.5 give w = 3.
        // A touch at (12,0) becomes (2,0) and is inside.
        touchVec.set(touch).sub(pos).rotate(-angle);

        if (shape != null)
            return shape.isMe(touchVec, scale);
        else {
            float w = halfWidth * scale;
            float h = halfHeight * scale;

            return
                    (touchVec.x >= -w)
                            &&
                            (touchVec.x <= w)
                            &&
                            (touchVec.y >= -h)
                            &&
                            (touchVec.y <= h);
        }

    }

    @Override
    public void update(float deltaTime)
    {
        if (autoUpdate)
            reset().shift(dx).scale(scale).rotate(angle).move(pos);
    }

    /**
     * Copies only the geometry values. Area, group, shape and autoUpdate stay as they were, and
     * the drawn geometry is not rebuilt.
     */
    public ExtendedSprite set(ExtendedSprite object)
    {
        halfWidth = object.halfWidth;
        halfHeight = object.halfHeight;
        pos.set(object.pos);
        pos0.set(object.pos0);
        angle0 = object.angle0;
        angle = object.angle;
        dx0 = object.dx0;
        dx = object.dx;
        scale0 = object.scale0;
        scale = object.scale;

        return this;
    }

    public void setAutoUpdate(boolean value)
    {
        autoUpdate = value;
    }

    /**
     * Only the live position changes; pos0 keeps the starting point.
     */
    public ExtendedSprite setPos(float pos_x, float pos_y)
    {
        pos.set(pos_x, pos_y);
        return this;
    }

    public ExtendedSprite setPos(Vec2 newPos)
    {
        this.pos.set(newPos);
        return this;
    }

    public float posX()
    {
        return pos.x;
    }

    public float posY()
    {
        return pos.y;
    }

    public float posY0()
    {
        return pos0.y;
    }

    public float posX0()
    {
        return pos0.x;
    }

    public float angle0()
    {
        return angle0;
    }

    public float angle()
    {
        return angle;
    }

    public float halfWidth()
    {
        return halfWidth;
    }

    public float halfHeight()
    {
        return halfHeight;
    }

    /**
     * These bounds ignore both angle and scale. Because top is pos.y + halfHeight, larger y means
     * higher.
     */
    public float left()
    {
        return pos.x - halfWidth;
    }

    public float right()
    {
        return pos.x + halfWidth;
    }

    public float top()
    {
        return pos.y + halfHeight;
    }

    public float bottom()
    {
        return pos.y - halfHeight;
    }

    public float scale()
    {
        return scale;
    }

    /**
     * Negative values throw, while zero is accepted. Like setPos, this only takes visible effect
     * through update with autoUpdate on.
     */
    public ExtendedSprite setScale(float scale)
    {
        if (scale < 0)
            throw new RuntimeException("scale < 0 and = " + scale);
        this.scale = scale;
        return this;
    }

    public float dx()
    {
        return dx;
    }

    /**
     * Returns the live field rather than a copy, so a caller that changes the vector moves the
     * sprite.
     */
    public Vec2 pos()
    {
        return pos;
    }

    public Vec2 pos0()
    {
        return pos0;
    }
}
