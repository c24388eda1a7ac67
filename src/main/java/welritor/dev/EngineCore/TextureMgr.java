/*
 * Engine service that keeps one Texture per file name and gets it loaded. Synchronous requests
 * decode the asset and upload it at once on the calling thread. Asynchronous ones are queued to a
 * background HandlerThread that decodes one bitmap into cBitmap, posts QUERY_LOAD_TEXTURE to the
 * engine and waits. When the GL side delivers DO_LOAD_TEXTURE, loadGLTexture uploads that bitmap,
 * frees it and sends LOADED, letting the loader decode the next one. A GL context creation marks
 * every texture unloaded and empties the queue.
 */
package welritor.dev.EngineCore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TextureMgr implements Engine.EngineService {

    public static final String TEXTURE_SERVICE_NAME = "texture";
    private final Map<String, Texture> allTextures = new HashMap<>();

    /**
     * Holds one decoded bitmap at a time, shared by the sync path and the loader thread, which
     * decode under the manager's lock; a second decode before it is consumed throws.
     */
    private Bitmap cBitmap;
    private HandlerThread thread;
    private LoadHandler handler;
    private final static int LOAD = 1;
    private final static int LOADED = 2;
    private final static int CLEAR = 3;

    private static TextureMgr getInstance() {
        // The first call creates the manager, whose constructor registers it as the service, so
        // later calls find that same instance.
        TextureMgr textureMgr = (TextureMgr) Engine.getService(TEXTURE_SERVICE_NAME);
        return textureMgr != null ? textureMgr : new TextureMgr();
    }

    private TextureMgr() {
        Engine.addService(TEXTURE_SERVICE_NAME, this);
        Engine.addGLHook(glHook);
        Engine.addGlMsgHandler(glMsgHandler);
    }

    @Override
    public void dispose() {
        // Persistent textures are unloaded too here; quitting the loader thread drops any queued
        // messages, and getHandler starts a new thread if loading is asked for again.
        for (Texture t : allTextures.values()) {
            t.unload();
        }
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }

    private Texture getTextureInternal(String fileName, Texture.SyncType syncType, Texture.PersistentState persistentState) {
        Texture texture = allTextures.get(fileName);
        if (texture == null) {
            texture = new Texture(fileName, syncType, persistentState);
            allTextures.put(fileName, texture);
        } else {
            // A repeated request overwrites the stored settings with the caller's, but load below
            // only acts on an UNLOADED texture, so a texture already loading or loaded is returned
            // as is.
            texture.syncType(syncType);
            texture.persistentState(persistentState);
        }
        return load(texture);
    }

    private Texture load(Texture texture) {
        if (texture.loadState() == Texture.LoadState.UNLOADED) {
            // Marking LOADING first keeps a second request from queueing the same texture again
            // and makes isAllTexturesLoaded report false until the upload finishes.
            texture.loadState(Texture.LoadState.LOADING);
            switch (texture.syncType()) {
                case ASYNCHRONOUS:
                    loadTextureAsync(texture);
                    break;
                case SYNCHRONOUS:
                    // An async bitmap still waiting for the GL thread is set aside meanwhile.
                    synchronized (this) {
                        Bitmap pending = cBitmap;
                        cBitmap = null;
                        // Runs on the calling thread, which therefore needs the current GL context
                        // for the upload.
                        loadBitmap(texture.getName());
                        loadGLTexture(texture);
                        cBitmap = pending;
                    }
                    break;
            }
        }
        return texture;
    }

    public void loadBitmap(String fileName) {
        if (cBitmap != null) throw new RuntimeException("Предыдущий bitmap не очищен!");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at the file's own pixel size, with no density scaling.
        options.inScaled = false;
        InputStream stream;
        try {
            stream = Engine.getAsset().open(fileName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        cBitmap = BitmapFactory.decodeStream(stream, null, options);
        try {
            stream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // decodeStream returns null for data it cannot decode.
        if (cBitmap == null) throw new RuntimeException("Ошибка при декодировании bitmap " + fileName);
    }

    /**
     * A texture unloaded while its bitmap was being decoded is no longer LOADING; its bitmap is
     * just recycled, and the loader thread is still released for the next one.
     */
    private void loadGLTexture(Texture texture) {
        if (texture.loadState() == Texture.LoadState.LOADING) {
            texture.loadTexture(cBitmap);
            cBitmap.recycle();
            cBitmap = null;
            // Only asynchronous loads hold the loader thread's single slot, so only they release
            // it and announce ON_TEXTURE_LOADED; a synchronous load never entered the queue.
            if (texture.syncType() == Texture.SyncType.ASYNCHRONOUS) {
                setTextureLoaded();
                Engine.addMsg(Engine.GlMsgType.ON_TEXTURE_LOADED, this);
            }
        }
        else if(cBitmap != null){
            cBitmap.recycle();
            cBitmap = null;
            setTextureLoaded();
        }
    }

    private Texture findTextureInternal(String fileName) {
        Texture texture = allTextures.get(fileName);
        // Does not create or load anything: a name never passed to getTexture throws.
        if (texture == null)
            throw new RuntimeException("Не найдена текстура " + fileName);
        return texture;
    }

    private void setAllUnloaded()
    {
        // The loader queue is emptied too, so textures queued for the lost context are not
        // decoded.
        clearLoadQueue();
        for (Texture t : allTextures.values()) {
            t.setUnloaded();
        }
    }

    private void unloadNonPersistentInternal() {
        for (Texture t : allTextures.values()) {
            // Persistent textures stay in GL; unloaded ones remain in the map, so a later
            // getTexture reloads the same object.
            if (t.isPersistent()) continue;
            t.unload();
        }
    }

    private boolean isAllTexturesLoadedInternal() {
        for (Texture t : allTextures.values()) {
            // Only LOADING counts: unloaded textures and an empty map both give true.
            if (t.isLoading()) return false;
        }
        return true;
    }

    public static Texture getTexture(String fileName, Texture.SyncType syncType, Texture.PersistentState persistentState) {
        return getInstance().getTextureInternal(fileName, syncType, persistentState);
    }

    public static Texture getTexture(String fileName) {
        // Also resets an existing texture of that name to these defaults, since getTextureInternal
        // overwrites its settings.
        return getTexture(fileName, Texture.SyncType.SYNCHRONOUS, Texture.PersistentState.NON_PERSISTENT);
    }

    public static Texture findTexture(String fileName) {
        return getInstance().findTextureInternal(fileName);
    }

    public static void unloadNonPersistent() {
        getInstance().unloadNonPersistentInternal();
    }

    public static boolean isAllTexturesLoaded() {
        return getInstance().isAllTexturesLoadedInternal();
    }

    public static void loadTextureAsync(Texture texture) {
        // Only queues the texture; loadGLTexture later uploads it only if it is still LOADING,
        // which load sets before calling here.
        getInstance().loadTextureAsyncInternal(texture);
    }

    private LoadHandler getHandler() {
        // A thread that quit or died is replaced, together with a handler on its looper, so
        // handleMessage runs on the loader thread one message at a time.
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("LoadHandler");
            thread.start();
            handler = new LoadHandler(thread.getLooper());
        }
        return handler;
    }

    private void loadTextureAsyncInternal(Texture texture) {
        Handler handler = getHandler();
        handler.sendMessage(handler.obtainMessage(LOAD, texture));
    }

    private void setTextureLoaded() {
        getHandler().sendEmptyMessage(LOADED);
    }

    private void clearLoadQueue() {
        getHandler().sendEmptyMessage(CLEAR);
    }

    private class LoadHandler extends Handler {
        /**
         * Touched only from handleMessage on the loader thread, so it needs no lock; isWaiting is
         * true from one decode until LOADED arrives.
         */
        private final List<Texture> textureQueue = new LinkedList<Texture>();
        private boolean isWaiting;

        private LoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD:
                    textureQueue.add((Texture) msg.obj);
                    break;
                case LOADED:
                    isWaiting = false;
                    break;
                case CLEAR:
                    textureQueue.clear();
                    break;
            }
            // one texture at a time: the next bitmap is decoded only after the GL side reports LOADED
            if (!isWaiting && textureQueue.size() > 0) {
                // With A and B queued, A is decoded and isWaiting set; B waits until LOADED
                // arrives, then it is decoded during that same call.
                Texture texture = textureQueue.remove(0);
                // The lock keeps this decode from interleaving with a synchronous load, which
                // parks and restores cBitmap under the same lock.
                synchronized (TextureMgr.this) {
                    loadBitmap(texture.getName());
                }
                Engine.addMsg(Engine.GlMsgType.QUERY_LOAD_TEXTURE, texture);
                isWaiting = true;
            }
        }
    }

    private final Engine.EngineHook glHook = new Engine.EngineHook() {

        @Override
        public void Run(int where) {
            // A new GL context means the old GL objects are lost, so every texture is marked
            // unloaded without deleting anything.
            if (where == Engine.GL_HK_CREATE) {
                setAllUnloaded();
            }
        }
    };

    private final Engine.GlMsgHandler glMsgHandler = new Engine.GlMsgHandler() {
        @Override
        public boolean handleMsg(Engine.GlMsg msg) {
            boolean result;
            switch (msg.type) {
                // Returns true only for DO_LOAD_TEXTURE; every other message type is reported as
                // not handled here.
                case DO_LOAD_TEXTURE:
                    loadGLTexture((Texture) msg.obj);
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    };
}
