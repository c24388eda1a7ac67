/*
 * Acts as the root group and the screen: it clears the colour buffer to white before rendering the
 * tree. When the view is set, it restores blend state and the sprite shader, applies the viewport
 * and rebuilds the world-to-GL and screen-to-world matrices from the view bounds. handleMsg maps
 * each engine message to the matching fire or hook method. Touch messages first go through the
 * pre-touch pass, and normal touch dispatch runs only when that pass does not intercept them.
 */
package welritor.dev.EngineCore;

public class RScreen extends Group implements Screen
{
    /**
     * GL normalized device space from -1 to 1 on both axes, stored as a continuous rectangle; it
     * is a target of the world-to-GL matrix.
     */
    protected final RectBounds glRect = new RectBounds(false, -1f, -1f, 1f, 1f);

    @Override
    public Screen getScreen() { return this; }

    @Override
    public void render(float deltaTime)
    {
        GL2.glClear(GL2.GL_COLOR_BUFFER_BIT);
        super.render(deltaTime);
    }

    protected void initGL()
    {
        GL2.glClearColor(1, 1, 1, 1);
        GL2.glDisable(GL2.GL_DEPTH_TEST);
        GL2.glEnable(GL2.GL_BLEND);
        // Source colour is added unscaled, which suits the fragment shader multiplying all four
        // channels, rgb included, by u_Alpha.
        GL2.glBlendFunc(GL2.GL_ONE, GL2.GL_ONE_MINUS_SRC_ALPHA);

        RShader.useSpriteShader();
    }

    @Override
    protected void setView(Engine.VBounds vBounds)
    {
        // GL state and the sprite shader are set again on every view change, so they are in place
        // even after a new GL context.
        initGL();

        vBounds.viewport();

        useOwnWorld();
        setWorldBounds(vBounds);

        RectBounds world = getWorldBounds();
        Matrix2 matWorldToGl = getMatWorldToGL();
        Matrix2 matScreenToWorld = getMatScreenToWorld();

        // Both transform calls act on the same matrix in this order, after it is reset to
        // identity; together they give the matrix used by every group to map world coordinates to
        // GL.
        matWorldToGl.identity();
        matWorldToGl.transform(vBounds.view, glRect);
        matWorldToGl.transform(world, vBounds.screen);

        matScreenToWorld.identity();
        matScreenToWorld.transform(vBounds.screen, world);
    }

    protected void setWorldBounds(Engine.VBounds vBounds)
    {
        // The world is 2 units wide starting at the origin, and its height follows the screen
        // aspect. For example, a 16:9 screen (aspect about 1.778) gives a height of 1.125.
        getWorldBounds().setBoundsWidthAspect(0,0,2,vBounds.screen.aspect());
    }

    @Override
    protected void onGlDispose()
    {
        GL2.glDisable(GL2.GL_BLEND);

        TextureMgr.unloadNonPersistent();
    }

    protected void onBackPressed() {}

    protected void onMenuPressed() {}

    protected void onTextureLoaded() {}

    protected boolean queryLoadTexture(Texture texture) { return false; }

    @Override
    public boolean handleMsg(Engine.GlMsg msg)
    {
        // Starts as true. Lifecycle cases report false, the texture query returns the subclass
        // answer, and a touch intercepted by the pre-touch pass stays reported as handled.
        boolean handled = true;
        switch(msg.type)
        {
            case ON_ACTIVATE:       fireOnActivate();           handled = false; break;
            case SET_VIEW:          fireSetView((Engine.VBounds)msg.obj);        handled = false; break;
            case ON_PAUSE:          fireOnPause();              handled = false; break;
            case ON_RESUME:         fireOnResume();             handled = false; break;
            case DO_SAVE:           fireDoSave();               handled = false; break;
            case ON_GL_DISPOSE:     fireOnGlDispose();          handled = false; break;
            case ON_DISPOSE:        fireOnDispose();            handled = false; break;
            case ON_BACK_PRESSED:   onBackPressed();            handled = false; break;
            case ON_MENU_PRESSED:   onMenuPressed();            handled = false; break;
            case ON_MUSIC_COMPLETE: fireOnMusicComplete((Music)msg.obj); handled = false; break;
            case ON_USER_EVENT:     fireOnUserEvent(msg);       handled = false; break;
            case ON_TEXTURE_LOADED: onTextureLoaded();          handled = false; break;
            case QUERY_LOAD_TEXTURE:handled = queryLoadTexture((Texture)msg.obj); break;

            case ON_TOUCH_DOWN:
                if (!fireOnPreTouchDown(msg.x, msg.y, msg.code))
                    handled = fireOnTouchDown(msg.code);
                break;
            case ON_TOUCH_MOVE:
                if (!fireOnPreTouchMove(msg.x, msg.y, msg.code))
                    handled = fireOnTouchMove(msg.code);
                break;
            case ON_TOUCH_UP:
                if (!fireOnPreTouchUp(msg.x, msg.y, msg.code))
                    handled = fireOnTouchUp(msg.code);
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }
}
