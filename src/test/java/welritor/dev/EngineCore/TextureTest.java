/*
 * Checks LoaderRScreen's handling of asynchronous textures. It queries them while it is the active
 * screen, and a synchronous request is served at once in the meantime. A queued texture unloaded
 * before its turn stays UNLOADED, and finish switches to the next screen with the rest loaded. A
 * later screen switch unloads the non-persistent textures and keeps the persistent one.
 */
package welritor.dev.EngineCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class TextureTest extends EngineCase {
    /**
     * Slot 0 is synchronous bg32.png; slots 1 and 2 are asynchronous bt.png and persistent kb.png;
     * slot 3, Cambria55metall.png, is requested first.
     */
    private final Texture[] textures = new Texture[4];

    @Test
    public void loaderScreenHandsOnAsynchronousTexturesThenSwitches() {
        final LoaderRScreen loader = new LoaderRScreen() {
            {
                // The instance initializer sets the world width before start hands the screen to
                // the engine.
                world_width = 2;
            }
        };
        start(() -> loader);
        onGl(() -> {
            textures[3] = TextureMgr.getTexture("Cambria55metall.png", Texture.SyncType.ASYNCHRONOUS,
                    Texture.PersistentState.NON_PERSISTENT);
            textures[1] = TextureMgr.getTexture("bt.png", Texture.SyncType.ASYNCHRONOUS,
                    Texture.PersistentState.NON_PERSISTENT);
            textures[2] = TextureMgr.getTexture("kb.png", Texture.SyncType.ASYNCHRONOUS,
                    Texture.PersistentState.PERSISTENT);
        });
        // Waits until the loader's private queryTexture is the first texture requested, so the
        // synchronous load below happens while that bitmap is still waiting.
        assertTrue(eventually(() -> ReflectionHelpers.getField(loader, "queryTexture") == textures[3]));
        // a synchronous texture while the first bitmap waits, which is then unloaded before its turn
        onGl(() -> {
            // The one-argument getTexture returns already LOADED (width 32) even though the loader
            // is busy with another texture.
            textures[0] = TextureMgr.getTexture("bg32.png");
            assertEquals(Texture.LoadState.LOADED, textures[0].loadState());
            assertEquals(32, textures[0].width());
            textures[3].unload();
        });
        app.idle(0.2);
        // Still LOADING after 0.2 s; both must be LOADED once finish has moved on to the next
        // screen.
        assertEquals(Texture.LoadState.LOADING, textures[1].loadState());
        assertEquals(Texture.LoadState.LOADING, textures[2].loadState());

        final Recording next = new Recording("next");
        onGl(() -> {
            loader.setNextScreen(next);
            loader.finish();
        });
        assertTrue(eventually(() -> Engine.getActiveScreen() == next));
        assertEquals(Texture.LoadState.LOADED, textures[1].loadState());
        assertEquals(Texture.LoadState.LOADED, textures[2].loadState());
        // kb.png is expected to be 64 pixels high.
        assertEquals(64, textures[2].height());
        assertEquals(Texture.LoadState.UNLOADED, textures[3].loadState());

        onGl(() -> Engine.setActiveScreen(new Recording("third")));
        assertTrue(eventually(() -> events.contains("third:view")));
        // The switch to "third" unloads the non-persistent textures 0 and 1. The PERSISTENT one
        // stays loaded and can still be found by name.
        assertEquals(Texture.LoadState.UNLOADED, textures[0].loadState());
        assertEquals(Texture.LoadState.UNLOADED, textures[1].loadState());
        assertEquals(Texture.LoadState.LOADED, textures[2].loadState());
        assertNotNull(TextureMgr.findTexture("kb.png"));
    }
}
