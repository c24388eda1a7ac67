/*
 * Holds an axis-aligned rectangle with its edges, size, aspect and centre, and every setter
 * updates all of them together. In discrete mode the edges are inclusive pixel indices, so width
 * and height are one more than the edge difference. Only discrete rectangles may set the GL
 * viewport or scissor box.
 */
package welritor.dev.EngineCore;

public class RectBounds
{
    public final Vec2 center = new Vec2();
    public final boolean discrete;

    private float aspect, width, height, top, left, bottom, right;

    public float left()
    {
        return left;
    }

    public float right()
    {
        return right;
    }

    public float bottom()
    {
        return bottom;
    }

    public float top()
    {
        return top;
    }

    public float width()
    {
        return width;
    }

    public float halfWidth() { return width*.5f; }
    public float height()
    {
        return height;
    }
    public float halfHeight() { return height*.5f; }
    public float aspect()
    {
        return aspect;
    }

    /**
     * A square (aspect exactly 1) is neither portrait nor landscape.
     */
    public boolean isPortrait()
    {
        return aspect<1.f;
    }

    public boolean isLandscape()
    {
        return aspect>1.f;
    }

    public void viewport()
    {
        if (!discrete)
            throw new RuntimeException("You must use discrete rectangle for viewport!");
        // The float bounds are truncated to int for GL.
        GL2.glViewport((int)left, (int)bottom, (int)width, (int)height);
    }

    public void scissor()
    {
        if (!discrete)
            throw new RuntimeException("You must use discrete rectangle for viewport!");
        GL2.glScissor((int)left, (int)bottom, (int)width, (int)height);
    }

    public RectBounds(boolean discrete)
    {
        this.discrete = discrete;
    }

    public RectBounds(boolean discrete, float left, float bottom, float right, float top)
    {
        this(discrete);
        setBounds(left, bottom, right, top);
    }

    public void setBoundsWidthAspect(float left, float bottom, float width, float aspect)
    {
        if (aspect<=0f)
            throw new IllegalArgumentException("Incorrect aspect="+aspect);
        // Example: width 2 and aspect 1.6 give height 1.25. The aspect is then stored as given
        // rather than recomputed from the size.
        float height = width / aspect;
        setBoundsLBWH(left, bottom, width, height);
        this.aspect=aspect;
    }

    public void setBounds(float left, float bottom, float right, float top)
    {
        // Strict comparisons reject zero-size rectangles as well as inverted ones.
        if (left>=right)
            throw new IllegalArgumentException("Incorrect left = " + left + "; right = " + right);

        if (bottom>=top)
            throw new IllegalArgumentException("Incorrect top = " + top + "; bottom = " + bottom);

        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;

        width = right - left;
        height = top - bottom;

        // Example: left 0 and right 1919 give a width of 1920 pixels.
        if (discrete)
        {
            width += 1.f;
            height += 1.f;
        }

        aspect = width / height;

        center.set((left+right)*.5f, (bottom+top)*.5f);
    }

    public void setBoundsLBWH(float left, float bottom, float width, float height)
    {
        if (width<=0f || height<=0f)
            throw new IllegalArgumentException("width = "+width+"; height = "+height);

        this.left = left;
        this.bottom = bottom;
        this.width = width;
        this.height = height;

        right = left + width;
        top = bottom + height;

        // Example: width 1920 from left 0 gives right 1919, which matches what setBounds expects
        // for the same rectangle.
        if (discrete)
        {
            right -= 1.f;
            top -= 1.f;
        }

        aspect = this.width / this.height;

        center.set((right+left)*.5f, (top+bottom)*.5f);
    }
}
