/*
 * Batches a fixed number of sprites into two shared float arrays, one for vertex positions and one
 * for texture coordinates, and draws them with one sprite-shader call using this group's texture
 * and colour multipliers. Each added sprite is handed its own slice of both arrays, at offset
 * index times COORDS_PER_SPRITE, and writes into it. Lifecycle events run the base class first and
 * then the sprites in insertion order, while pause runs in reverse. Touches go to sprites from
 * last to first and reach the base class only when no sprite consumes them. The group can be saved
 * to and restored from an "@"-separated string, in which the loader resolves the texture wrapper
 * and parent by name.
 */
package welritor.dev.EngineCore;

import java.util.ArrayList;
import java.util.List;

public class RGroup extends Group implements SaveFileManager.LoaderObject
{
    /**
     * Texture bound for drawing; while it is null, render draws none of the sprites. The wrapper
     * is the object written to the save string by name.
     */
    protected Texture texture;
    protected Texture.TextureWrapper textureWrapper;

    protected final List<Sprite> sprites = new ArrayList<Sprite>();

    /**
     * Shared vertex array holding COORDS_PER_SPRITE floats per sprite slot; sprites write their
     * corner positions into their own slice.
     */
    private float[] coords;
    private float[] texCoords;

    /**
     * Number of leading sprite slots actually drawn. addSprite sets it to the full count, and
     * setCurSprites can lower it to hide trailing sprites without removing them.
     */
    private int curSprites;
    private int maxSprites;

    /**
     * Multipliers passed to the shader: alpha scales all four channels of each texel, and then
     * red, green and blue scale their own channels.
     */
    private float alpha = 1f;
    private float red = 1f;
    private float green = 1f;
    private float blue = 1f;

    /**
     * Leaves the group with no parent and no coordinate arrays until one of the init methods runs.
     */
    public RGroup() { }

    public RGroup(Group parent, int maxSprites)
    {
        init(parent, null, null, maxSprites);
    }

    public RGroup(Group parent, Texture.TextureWrapper textureWrapper, Texture texture, int maxSprites)
    {
        init(parent, textureWrapper, texture, maxSprites);
    }

    public RGroup(Group parent, Texture texture, int maxSprites)
    {
        this(parent, null, texture, maxSprites);
    }

    /*
       String format (parts separated by "@"):
       [0] - ver

       [1] textureWrapper
       [2] maxSprites
       [3] parentID
    */

    @Override
    public void init(SaveFileManager.Loader loader, String save)
    {
        // Example of a save string: "SAVE_VERSION_1@tex@10@root", where tex and root are loader
        // names. An unknown version text makes valueOf throw before the field count is checked.
        String[] arr = save.split("@");
        int cnt = arr.length;

        SaveFileManager.SaveVersion ver = SaveFileManager.SaveVersion.valueOf(arr[0]);

        if (ver != SaveFileManager.SaveVersion.SAVE_VERSION_1)
            throw new RuntimeException("Incorrect save version");

        if (cnt!=4)
            throw new RuntimeException("Save string incorrect");

        Texture.TextureWrapper textureWrapper = null;
        Texture texture = null;
        // An empty field means the group was saved without a wrapper, so both the wrapper and the
        // texture stay null and nothing is drawn until setTexture is called.
        if (!arr[1].isEmpty())
        {
            textureWrapper = (Texture.TextureWrapper) loader.getObject(arr[1]);
            texture = textureWrapper.getTexture();
        }
        int maxSprites = Integer.parseInt(arr[2]);
        Group parent = (Group) loader.getObject(arr[3]);

        init(parent, textureWrapper, texture, maxSprites);
    }

    @Override
    public String getSave(SaveFileManager.Loader loader)
    {
        // Fields are written in the same order that init(loader, save) reads them; the wrapper
        // field is left empty when there is no wrapper.
        StringBuilder sb = new StringBuilder(SaveFileManager.SaveVersion.SAVE_VERSION_1.toString());

        sb.append("@");
        if (textureWrapper != null)
            sb.append(loader.getName(textureWrapper));
        return sb.append("@").append(maxSprites).append("@").
                append(loader.getName((SaveFileManager.LoaderObject)parent)).toString();
    }

    /**
     * The parent must be non-null because the group adds itself to that parent as a child. The
     * arrays are allocated before that registration happens.
     */
    protected void init(Group parent, Texture.TextureWrapper textureWrapper, Texture texture, int maxSprites)
    {
        this.parent=parent;
        this.textureWrapper=textureWrapper;
        this.texture=texture;
        setMaxSprites(maxSprites);
        this.parent.addChild(this);
    }

    /**
     * Example: with maxSprites 10 and COORDS_PER_SPRITE 8, each array holds 80 floats. The shared
     * shader is asked to grow its buffers to match, and it never shrinks them.
     */
    public void setMaxSprites(int maxSprites)
    {
        this.maxSprites = maxSprites;
        coords = new float[maxSprites*RShader.COORDS_PER_SPRITE];
        texCoords = new float[maxSprites*RShader.COORDS_PER_SPRITE];

        RShader.setMaxSprites(maxSprites);
    }

    public void setTexture(Texture texture)
    {
        this.texture = texture;
    }

    /**
     * Sprite n, counting from 0, gets offset n*8; for example, the third sprite writes from index
     * 16. Adding a sprite resets curSprites so that all sprites are drawn.
     */
    public void addSprite(Sprite sprite)
    {
        if (sprites.size()>=maxSprites)
            throw new RuntimeException("Превышено максимальное количество спрайтов в группе.");

        sprites.add(sprite);

        curSprites = sprites.size();
        sprite.initCoordsArrays(coords, texCoords, (sprites.size()-1)*RShader.COORDS_PER_SPRITE);
    }

    /**
     * Allowed range is 0 to the sprite count inclusive. The shader draws the first cnt slices from
     * the start of the arrays.
     */
    public void setCurSprites(int cnt)
    {
        if (cnt<0 || cnt>sprites.size())
            throw new RuntimeException("Incorrect curSprites = "+cnt+"; sprites.size() = "+sprites.size());
        curSprites=cnt;
    }

    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
    }

    public void setRed(float red) { this.red = red; }
    public void setGreen(float green) { this.green = green; }
    public void setBlue(float blue) { this.blue = blue; }

    public Sprite getSprite(int i)
    {
        return sprites.get(i);
    }

    public int getSpriteCount()
    {
        return sprites.size();
    }

    public int getCurSprites()
    {
        return curSprites;
    }

    @Override
    public void update(float deltaTime)
    {
        super.update(deltaTime);

        int cnt = sprites.size();
        for (int i = 0; i<cnt; ++i)
            sprites.get(i).update(deltaTime);
    }

    @Override
    public void render(float deltaTime)
    {
        // Whatever the base class renders comes first, so this group's sprites are drawn over it.
        super.render(deltaTime);

        if (texture != null)
        {
            texture.bind();
            RShader.render(getMatWorldToGL(), alpha, red, green, blue, coords, texCoords, curSprites);
        }
    }

    @Override
    public void fireOnActivate()
    {
        super.fireOnActivate();

        int cnt = sprites.size();
        for (int i = 0; i<cnt; ++i)
            sprites.get(i).onActivate();
    }

    @Override
    public void fireSetView(Engine.VBounds vBounds)
    {
        super.fireSetView(vBounds);

        int cnt = sprites.size();
        for (int i = 0; i<cnt; ++i)
            sprites.get(i).setView(vBounds);
    }

    @Override
    public void fireOnPause()
    {
        // Sprites pause from last to first and the base class pauses after them, which is the
        // reverse of the resume order.
        for (int i = sprites.size()-1; i>=0; --i)
            sprites.get(i).onPause();

        super.fireOnPause();
    }

    @Override
    public void fireOnResume()
    {
        super.fireOnResume();

        int cnt = sprites.size();
        for (int i = 0; i<cnt; ++i)
            sprites.get(i).onResume();
    }

    @Override
    public void fireOnMusicComplete(Music music)
    {
        super.fireOnMusicComplete(music);

        int cnt = sprites.size();
        for (int i = 0; i<cnt; ++i)
            sprites.get(i).onMusicComplete(music);
    }

    @Override
    public void fireOnUserEvent(Engine.GlMsg msg)
    {
        super.fireOnUserEvent(msg);

        int cnt = sprites.size();
        for (int i = 0; i<cnt; ++i)
            sprites.get(i).onUserEvent(msg);
    }

    @Override
    public boolean fireOnTouchDown(int pointerID)
    {
        // The touch point is read once and shared by all sprites. Sprites added later are tried
        // first, the first one that returns true ends the search, and the base class sees the
        // touch only if none did.
        Vec2 touch = getTouch();
        for (int i = sprites.size()-1; i>=0; --i)
            if (sprites.get(i).onTouchDown(touch, pointerID))
                return true;
        return super.fireOnTouchDown(pointerID);
    }

    @Override
    public boolean fireOnTouchMove(int pointerID)
    {
        Vec2 touch = getTouch();
        for (int i = sprites.size()-1; i>=0; --i)
            if (sprites.get(i).onTouchMove(touch, pointerID))
                return true;
        return super.fireOnTouchMove(pointerID);
    }

    @Override
    public boolean fireOnTouchUp(int pointerID)
    {
        Vec2 touch = getTouch();
        for (int i = sprites.size()-1; i>=0; --i)
            if (sprites.get(i).onTouchUp(touch, pointerID))
                return true;
        return super.fireOnTouchUp(pointerID);
    }
}
