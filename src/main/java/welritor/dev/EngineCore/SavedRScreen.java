/*
 * Screen whose world width is restored from a loader save line and written back to it, so the
 * width survives reloads while the height follows the screen's aspect.
 */
package welritor.dev.EngineCore;

/**
 * Класс с сохранением ширины мира
 */
public class SavedRScreen extends RScreen implements SaveFileManager.LoaderObject{
    /**
     * SAVE-definition
     * save_version@world_width -> save
     * <p>
     * world_width:
     * float - ширина мира
     * <p>
     * save_version:
     * SaveFileManager.SaveVersion.SAVE_VERSION_1
     */
    protected SaveFileManager.Loader loader;
    protected float world_width;

    protected boolean autosave = false;

    @Override
    public void init(SaveFileManager.Loader loader, String save) {
        this.loader = loader;

        String[] arr = save.split("@");
        SaveFileManager.SaveVersion ver = SaveFileManager.SaveVersion.valueOf(arr[0]);
        if (ver == SaveFileManager.SaveVersion.SAVE_VERSION_1) {
            world_width = Float.parseFloat(arr[1]);
        } else {
            throw new RuntimeException("Incorrect save version");
        }
    }

    @Override
    public String getSave(SaveFileManager.Loader loader) {
        final StringBuilder sb = new StringBuilder(SaveFileManager.SaveVersion.SAVE_VERSION_1.toString());
        // Float text such as "12.5" uses only characters that filterString keeps.
        sb.append("@").append(world_width);
        return sb.toString();
    }

    @Override
    protected void setWorldBounds(Engine.VBounds vBounds){
        getWorldBounds().setBoundsWidthAspect(0, 0, world_width, vBounds.screen.aspect());
    }

    @Override
    protected void doSave() {
        // Autosave is off by default; when on, it writes every object in the loader, not just this
        // screen.
        if (autosave) {
            loader.save();
        }
    }
}
