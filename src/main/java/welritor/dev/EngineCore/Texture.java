/*
 * Tracks one GL texture made from an asset file, with its size, GL id and load state, which
 * TextureMgr drives from UNLOADED through LOADING to LOADED. loadTexture uploads a Bitmap with
 * mipmaps and is the only step here that sets LOADED; binding and the parameter setters do nothing
 * and return false until then. unload deletes the GL object, while setUnloaded only forgets it.
 * TextureWrapper turns the file name, persistence and sync type into an "@"-joined save string and
 * back, fetching the texture through TextureMgr.
 */
package welritor.dev.EngineCore;

import android.graphics.Bitmap;

import static android.opengl.GLES20.*;

public class Texture {

    public enum SyncType {
        ASYNCHRONOUS, SYNCHRONOUS
    }

    public enum PersistentState {
        NON_PERSISTENT, PERSISTENT
    }

    public enum LoadState {
        UNLOADED, LOADING, LOADED
    }

    private SyncType syncType;
    private LoadState loadState = LoadState.UNLOADED;
    private PersistentState persistentState;

    private int width, height;
    /**
     * -1 while no GL texture is held; width and height stay 0 over the same span.
     */
    private int textureId = -1;

    /**
     * Also the key TextureMgr files this texture under.
     */
    private final String fileName;

    public Texture(String fileName, SyncType syncType, PersistentState persistentState) {
        this.fileName = fileName;
        this.syncType = syncType;
        this.persistentState = persistentState;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public SyncType syncType() {
        return syncType;
    }

    public void syncType(SyncType syncType) {
        this.syncType  = syncType;
    }

    public PersistentState persistentState() {
        return persistentState ;
    }

    public void persistentState(PersistentState persistentState) {
        this.persistentState  = persistentState;
    }

    public LoadState loadState() {
        return loadState ;
    }


    public void loadState(LoadState loadState) {
        this.loadState  = loadState;
    }

    public boolean isPersistent() {
        return persistentState == PersistentState.PERSISTENT;
    }

    public boolean isLoading() {
        return loadState == LoadState.LOADING;
    }

    public String getName() {
        return fileName;
    }

    public boolean bind() {
        if (loadState != LoadState.LOADED) return false;
        GL2.glBindTexture(GL_TEXTURE_2D, textureId);
        return true;
    }

    /**
     * slot is a texture unit constant such as GL_TEXTURE0 + n, passed straight to glActiveTexture;
     * that unit stays active afterwards.
     */
    public boolean bind(int slot) {
        if (loadState != LoadState.LOADED) return false;
        GL2.glActiveTexture(slot);
        GL2.glBindTexture(GL_TEXTURE_2D, textureId);
        return true;
    }

    public static void setSlot(int slot) {
        GL2.glActiveTexture(slot);
    }

    public void unbind()
    {
        GL2.glBindTexture(GL_TEXTURE_2D, 0);
    }

    public void unbind(int slot)
    {
        GL2.glActiveTexture(slot);
        GL2.glBindTexture(GL_TEXTURE_2D, 0);
    }

    public boolean setMinFilter(int minFilter)
    {
        // Binds on whichever unit is active and unbinds to 0 afterwards, so that unit ends with no
        // texture bound even if one was bound before; the same holds for the other setters.
        if (!bind()) return false;
        GL2.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, minFilter);
        unbind();
        return true;
    }

    public boolean setMagFilter(int magFilter)
    {
        if (!bind()) return false;
        GL2.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, magFilter);
        unbind();
        return true;
    }

    public boolean setFilters(int minFilter, int magFilter)
    {
        if (!bind()) return false;
        GL2.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, minFilter);
        GL2.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, magFilter);
        unbind();
        return true;
    }

    public boolean setWrap(int wrapS, int wrapT)
    {
        if (!bind()) return false;
        GL2.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wrapS);
        GL2.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wrapT);
        unbind();
        return true;
    }

    public void loadTexture(Bitmap cBitmap) {
        if(cBitmap == null) throw new NullPointerException("Ошибка загрузки текстуры " + getName() + ", не загружен bitmap");
        final int textureIds[] = new int[1];
        // Byte alignment lets bitmap rows of any width upload without padding.
        GL2.glPixelStorei(GL_UNPACK_ALIGNMENT, 1);

        GL2.glGenTextures(1, textureIds, 0);
        // Upload happens on unit 0, which stays active afterwards; like every GL call here it
        // needs a current GL context on the calling thread.
        GL2.glActiveTexture(GL_TEXTURE0);
        GL2.glBindTexture(GL_TEXTURE_2D, textureIds[0]);

        // A mipmap min filter leaves the texture incomplete unless glGenerateMipmap runs after the
        // upload below.
        GL2.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_NEAREST);
        GL2.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        GL2.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT); // REPEAT MIRROR EDGE
        GL2.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);

        GL2.texImage2D(GL_TEXTURE_2D, 0, cBitmap, 0);
        GL2.glGenerateMipmap(GL_TEXTURE_2D);

        GL2.glBindTexture(GL_TEXTURE_2D, 0);
        width = cBitmap.getWidth();
        height = cBitmap.getHeight();
        textureId = textureIds[0];
        loadState = LoadState.LOADED;
    }

    public void unload() {
        switch (loadState) {
            case LOADED:
                int textureIds[] = new int[]{textureId};
                GL2.glBindTexture(GL_TEXTURE_2D, textureId);
                GL2.glDeleteTextures(1, textureIds, 0);
                unbind();
                setUnloaded();
                break;
            // A texture still loading has no GL object yet; marking it unloaded makes TextureMgr
            // recycle its bitmap instead of uploading it when it arrives.
            case LOADING:
                setUnloaded();
                break;
        }
    }

    public void setUnloaded(){
        // Also used after the GL context is recreated, when the old id is already gone and must
        // not be deleted.
        textureId = -1;
        width = 0;
        height = 0;
        loadState = LoadState.UNLOADED;
    }

    public static class TextureWrapper implements SaveFileManager.LoaderObject {
        private Texture texture;

        public void init(SaveFileManager.Loader loader, String save) {
            // Expects exactly four "@"-separated parts, as in
            // SAVE_VERSION_1@name@PERSISTENT@SYNCHRONOUS; the version is checked before the
            // length, and an unknown enum name makes valueOf throw IllegalArgumentException.
            String[] arr = save.split("@");
            SaveFileManager.SaveVersion ver = SaveFileManager.SaveVersion.valueOf(arr[0]);
            if (ver != SaveFileManager.SaveVersion.SAVE_VERSION_1) {
                throw new RuntimeException("Incorrect save version: " + save);
            }

            if (arr.length != 4) {
                throw new RuntimeException("Save string incorrect: " + save);
            }
            String fileName = arr[1];
            PersistentState persistentState = PersistentState.valueOf(arr[2]);
            SyncType syncType = SyncType.valueOf(arr[3]);
            // Goes through TextureMgr so an existing texture of that name is reused, updated with
            // the saved settings and loaded if unloaded.
            texture = TextureMgr.getTexture(fileName, syncType, persistentState);
        }

        public String getSave(SaveFileManager.Loader loader) {
            StringBuilder sb =
                    new StringBuilder(SaveFileManager.SaveVersion.SAVE_VERSION_1.toString());
            // The field order must match the indices read by init.
            sb.append("@").append(texture.getName());
            sb.append("@").append(texture.persistentState.toString());
            sb.append("@").append(texture.syncType.toString());
            return sb.toString();
        }

        public Texture getTexture() {
            return texture;
        }
    }
}
