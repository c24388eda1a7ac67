/*
 * Checks scenes loaded and saved through SaveFileManager. The screen provider picks a layout file
 * by aspect ratio, and the loaded scene is saved and read back line for line. A stored object with
 * an empty save string must survive a round trip, and a save whose header version differs must be
 * deleted in favour of the packaged layout. A closing test maps sample aspect ratios to layout
 * names and expects others to throw.
 */
package welritor.dev.EngineCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

public class SceneTest extends EngineCase {
    /**
     * Expected save lines: a version header, then one object a line as class@name;format@fields.
     * Each object named in a later line's fields ("scene", "bt", "buttons", "whole") comes before
     * that line.
     */
    private static final List<String> SAVED = Arrays.asList(
            "Version@3",
            "welritor.dev.EngineCore.SavedRScreen@scene;SAVE_VERSION_1@3.0",
            "welritor.dev.EngineCore.Texture$TextureWrapper@bt;SAVE_VERSION_1@bt.png@NON_PERSISTENT@SYNCHRONOUS",
            "welritor.dev.EngineCore.RGroup@buttons;SAVE_VERSION_1@bt@2@scene",
            "welritor.dev.EngineCore.Area@whole;SAVE_VERSION_2@0.0@1.0@1.0@1.0@1.0@0.0@0.0@0.0",
            "welritor.dev.EngineCore.ExtendedSprite@button;SAVE_VERSION_1@1.5@2.0@0.25@0.125@30.0@1.5@0.0@whole@buttons");

    /** An object whose saved state is empty. */
    public static class Blank implements SaveFileManager.LoaderObject {
        /**
         * Ignores its save string, so the only thing under test is that the object is stored and
         * recreated by its class.
         */
        @Override
        public void init(SaveFileManager.Loader loader, String save) {
        }

        @Override
        public String getSave(SaveFileManager.Loader loader) {
            return "";
        }
    }

    private SavedRScreen startScene() {
        // The factory returns the provider, and the wait below requires a SavedRScreen that has
        // received its view.
        start(() -> Engine.setScreenProvider(new SaveFileManager.DefaultScreenProvider("scene")));
        assertTrue(eventually(() -> Engine.getActiveScreen() instanceof SavedRScreen
                && hasView(Engine.getActiveScreen())));
        return (SavedRScreen) Engine.getActiveScreen();
    }

    /** True once SET_VIEW has given the screen its world. */
    private static boolean hasView(Screen screen) {
        // Reads the private field by reflection, since nothing else shows whether SET_VIEW has
        // run.
        return ReflectionHelpers.getField(screen, "world") != null;
    }

    @Test
    public void loadsTheSceneForTheAspectSavesItAndChangesByName() throws Exception {
        SavedRScreen scene = startScene();
        // Width 3 matches the 3.0 in the screen's saved line.
        assertEquals(3, scene.getWorldBounds().width(), 0);
        RGroup buttons = (RGroup) scene.childs.get(0);
        // The group must hold the very instance registered under bt.png, already LOADED because
        // its line says SYNCHRONOUS.
        assertSame(TextureMgr.findTexture("bt.png"), buttons.texture);
        assertEquals(Texture.LoadState.LOADED, buttons.texture.loadState());
        ExtendedSprite button = (ExtendedSprite) buttons.getSprite(0);
        // Position 1.5, 2.0, angle 30 and scale 1.5 come straight from the sprite's saved fields.
        assertEquals(Arrays.asList(1.5f, 2.0f, 30f, 1.5f),
                Arrays.asList(button.posX(), button.posY(), button.angle(), button.scale()));

        // Saving on the GL thread writes scene_3_4.sav to the app's files, which must match SAVED
        // exactly.
        onGl(() -> scene.loader.save());
        assertEquals(SAVED, TextFile.readTextFile("scene_3_4.sav"));
        onGl(() -> {
            try {
                SaveFileManager.DefaultLoader loader = new SaveFileManager.DefaultLoader();
                // load takes the save name first and the path scene/3_4.sav second. Loading the
                // file just written and saving it again must reproduce the same lines.
                loader.load("scene_3_4.sav", "scene/3_4.sav");
                loader.save();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(SAVED, TextFile.readTextFile("scene_3_4.sav"));
        onGl(() -> {
            try {
                SaveFileManager.DefaultLoader loader = new SaveFileManager.DefaultLoader();
                loader.load("scene_3_4.sav", "scene/3_4.sav");
                // Registers the Blank under "blank", saves, then reloads the same file; getObject
                // must return a Blank, so an empty save string survives the round trip.
                loader.addObject("blank", new Blank());
                loader.save();
                loader.load("scene_3_4.sav", "scene/3_4.sav");
                assertTrue(loader.getObject("blank") instanceof Blank);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });

        // The cast selects the overload that takes a scene name; the "other" scene's world is 2.5
        // wide.
        Engine.setActiveScreen((Object) "other");
        assertTrue(eventually(() -> Engine.getActiveScreen() != scene
                && hasView(Engine.getActiveScreen())));
        assertEquals(2.5f, ((Group) Engine.getActiveScreen()).getWorldBounds().width(), 0);
    }

    @Test
    public void aSaveWithAWrongHeaderIsDeletedAndTheAssetRead() throws Exception {
        // create alone is enough to make the files directory, so the stale save can be written
        // before the scene starts.
        app.create();
        TextFile.createTextFile("scene_3_4.sav", Arrays.asList("Version@2",
                "welritor.dev.EngineCore.SavedRScreen@scene;SAVE_VERSION_1@9.0"));
        SavedRScreen scene = startScene();
        // Width 3 rather than the file's 9.0 shows the stale file was not used, and the file list
        // below shows it was deleted.
        assertEquals(3, scene.getWorldBounds().width(), 0);
        assertFalse(Arrays.asList(app.activity().fileList()).contains("scene_3_4.sav"));
    }

    @Test
    public void layoutIsPickedByAspect() {
        SaveFileManager.DefaultScreenProvider provider = new SaveFileManager.DefaultScreenProvider();
        // Sample mappings: 0.62 gives 3_5, 0.9 gives 3_4, 0.57 gives 480_854, 1.78 gives 16_9 and
        // 2.1 gives 432_240. The aspects 1, 0.5 and 1.2 must throw.
        assertEquals("3_5.sav", provider.getSaveName(0.62f));
        assertEquals("3_4.sav", provider.getSaveName(0.9f));
        assertEquals("480_854.sav", provider.getSaveName(0.57f));
        assertEquals("16_9.sav", provider.getSaveName(1.78f));
        assertEquals("432_240.sav", provider.getSaveName(2.1f));
        for (float aspect : new float[] {1f, 0.5f, 1.2f}) {
            try {
                provider.getSaveName(aspect);
                fail("aspect " + aspect);
            } catch (RuntimeException expected) {
            }
        }
    }
}
