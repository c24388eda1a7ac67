/*
 * Runs one GLSurfaceView render loop and passes work between the Android UI thread and the GL
 * thread. The static methods act on a single shared instance that attach creates and dispose
 * clears, and each one throws until attach has run. Code on any thread posts GlMsg objects into a
 * double-buffered queue, which onDrawFrame drains on the GL thread. Each message goes first to the
 * registered handlers and then to a built-in switch that moves the active Screen through save,
 * dispose, activate and view messages. Work for the UI thread goes the other way, through a
 * Handler and its callbacks, and pause blocks the UI thread until the GL thread has handled
 * ON_PAUSE.
 */
package welritor.dev.EngineCore;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The instance is the renderer of its own view, so GLSurfaceView calls onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame on its GL thread.
 */
public class Engine implements GLSurfaceView.Renderer {
  public static final int GL_HK_CREATE = 1;
  public static final int GL_HK_CHANGE = 2;
  /**
   * GL_HK_* values go to GL hooks, FRAME_HK_* to frame hooks around each frame, and UI_HK_* to UI
   * hooks from pause and resume.
   */
  public static final int FRAME_HK_BEGIN = 1;
  public static final int FRAME_HK_END = 2;
  public static final int UI_HK_PAUSE = 1;
  public static final int UI_HK_RESUME = 2;
  public static final int UI_MSG_KEYS = 1000;
  public static final int UI_MSG_TOUCHES = 2000;
  public static final int UI_MSG_ACCELEROMETER = 3000;
  /**
   * These are what codes for the UI Handler; onSurfaceChanged sends the rotation and the bottom
   * view row in arg1.
   */
  public static final int UI_MSG_ROTATION = 1;
  public static final int UI_MSG_VIEW_BOTTOM = 2;
  /**
   * Sole instance behind every static method; attach replaces it and dispose sets it to null.
   */
  private static Engine engine;
  private final Map<String, EngineService> services = new HashMap<String, EngineService>();
  private final GlMsgQueue glMsgQueue = new GlMsgQueue();
  private final List<GlMsgHandler> glMsgHandlers = new ArrayList<GlMsgHandler>();
  private final List<EngineHook> frameHooks = new ArrayList<EngineHook>();
  private final List<EngineHook> uiHooks = new ArrayList<EngineHook>();
  private final List<EngineHook> glHooks = new ArrayList<EngineHook>();
  /**
   * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
   * calls attach.
   */
  private final UIHandler ui_handler = new UIHandler();
  private final VBounds vBounds = new VBounds();
  /**
   * Null objects rather than null, so handleMsg can message activeScreen before any real screen or
   * provider is set.
   */
  private Screen activeScreen = new Screen.NullScreen();
  private Engine.ScreenProvider screenProvider = new ScreenProvider.NullScreenProvider();
  /**
   * These preallocated messages are taken from the pool once and passed straight to the screen,
   * never queued, so handleMessages never recycles them or clears their obj; msgSetView carries
   * vBounds as obj.
   */
  private final GlMsg msgOnActivate = glMsgQueue.getMsg(GlMsgType.ON_ACTIVATE);
  private final GlMsg msgSetView = glMsgQueue.getMsg(GlMsgType.SET_VIEW, vBounds);
  private final GlMsg msgDoSave = glMsgQueue.getMsg(GlMsgType.DO_SAVE);
  private final GlMsg msgOnGlDispose = glMsgQueue.getMsg(GlMsgType.ON_GL_DISPOSE);
  private final GlMsg msgOnDispose = glMsgQueue.getMsg(GlMsgType.ON_DISPOSE);
  /**
   * Set to true in onSurfaceCreated and cleared when the queued ON_SURFACE_CREATED is handled;
   * while it is true, ON_RESUME and QUIT are not forwarded to the screen.
   */
  private boolean contextLost;
  /**
   * Guarded by this object's monitor; onSurfaceChanged sets it, releasePauseWait clears it, and
   * onPause waits on it.
   */
  private boolean isGLThreadRunning;
  /**
   * nanoTime of the previous frame; ON_SURFACE_CHANGED resets it.
   */
  private long lastFrameTime;
  private Context context;
  private Resources resources;
  private AssetManager asset;
  private Display display;
  private GLSurfaceView glview;

  /**
   * Disposes any previous instance first, which disposes its services and detaches its view, then
   * returns the new view for the caller to place in a layout.
   */
  public static GLSurfaceView attach(Context context) {
    if (engine != null) {
      dispose();
    }
    engine = new Engine(context);
    return engine.glview;
  }

  public static void dispose() {
    getInstance().disposeInternal();
    engine = null;
  }

  private static Engine getInstance() {
    if (engine == null)
      throw new RuntimeException("You must attach Engine before use it!");
    return engine;
  }

  /**
   * Requests an OpenGL ES 2 context, a config without a depth buffer and continuous rendering, so
   * onDrawFrame runs repeatedly without requestRender calls.
   */
  private Engine(Context context) {
    this.context = context;
    this.resources = this.context.getResources();
    this.asset = this.context.getAssets();
    display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    glview = new GLSurfaceView(context);
    glview.setFocusableInTouchMode(true);
    glview.requestFocus();
    glview.setEGLContextClientVersion(2);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // From API 11 the context is kept across pause; if it is lost anyway, onSurfaceCreated runs
      // again and a new screen is built.
      glview.setPreserveEGLContextOnPause(true);
    }
    glview.setEGLConfigChooser(false);
    glview.setRenderer(this);
    glview.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
  }

  public static GLSurfaceView getView() {
    return getInstance().glview;
  }

  public static Context getContext() {
    return getInstance().context;
  }

  public static Resources getResources() {
    return getInstance().resources;
  }

  public static AssetManager getAsset() {
    return getInstance().asset;
  }

  /**
   * Each service accessor holds the map's own monitor, so services can be added or removed from
   * any thread.
   */
  private EngineService getServiceInternal(String serviceName) {
    synchronized (services) {
      return services.get(serviceName);
    }
  }

  private void addServiceInternal(String serviceName, EngineService service) {
    synchronized (services) {
      services.put(serviceName, service);
    }
  }

  private void removeServiceInternal(String serviceName) {
    synchronized (services) {
      services.remove(serviceName);
    }
  }

  public static EngineService getService(String serviceName) {
    return getInstance().getServiceInternal(serviceName);
  }

  public static void addService(String serviceName, EngineService service) {
    getInstance().addServiceInternal(serviceName, service);
  }

  public static void removeService(String serviceName) {
    getInstance().removeServiceInternal(serviceName);
  }

  /**
   * Disposes each service while holding the services lock, removes the view from its parent if it
   * has one, then drops the references.
   */
  public void disposeInternal() {
    synchronized (services) {
      for (EngineService service : services.values()) {
        service.dispose();
      }
    }
    ViewGroup parent = (ViewGroup) engine.glview.getParent();
    if (parent != null) {
      parent.removeView(engine.glview);
    }
    glview = null;
    context = null;
    resources = null;
    asset = null;
    display = null;
    activeScreen = null;
  }

  /**
   * Callable from any thread; the message is handled on the GL thread at the start of the next
   * frame.
   */
  public static void addMsg(GlMsgType type) {
    getInstance().glMsgQueue.addMsg(type);
  }

  public static void addMsg(GlMsgType type, int code) {
    getInstance().glMsgQueue.addMsg(type, code);
  }

  public static void addMsg(GlMsgType type, int code, float x, float y) {
    getInstance().glMsgQueue.addMsg(type, code, x, y);
  }

  public static void addMsg(GlMsgType type, Object obj) {
    getInstance().glMsgQueue.addMsg(type, obj);
  }

  public static void addMsg(GlMsgType type, int code, Object obj) {
    getInstance().glMsgQueue.addMsg(type, code, obj);
  }

  public static void addGlMsgHandler(GlMsgHandler glMsgHandler) {
    getInstance().addGLMsgHandlerInternal(glMsgHandler);
  }

  private void addGLMsgHandlerInternal(GlMsgHandler glMsgHandler) {
    synchronized (glMsgHandlers) {
      glMsgHandlers.add(glMsgHandler);
    }
  }

  /**
   * Hooks run in registration order.
   */
  public static void addUIHook(EngineHook hook) {
    getInstance().uiHooks.add(hook);
  }

  public static void addGLHook(EngineHook hook) {
    getInstance().glHooks.add(hook);
  }

  public static void addFrameHook(EngineHook hook) {
    getInstance().frameHooks.add(hook);
  }

  /**
   * The size is read once, before the loop.
   */
  private void runUIHooks(int what) {
    int cnt = uiHooks.size();
    for (int i = 0; i < cnt; i++) {
      uiHooks.get(i).Run(what);
    }
  }

  private void runGLHooks(int what) {
    int cnt = glHooks.size();
    for (int i = 0; i < cnt; i++) {
      glHooks.get(i).Run(what);
    }
  }

  /**
   * Callbacks are tried in registration order until one returns true.
   */
  public static void addUIMsgCallback(Handler.Callback callback) {
    getInstance().ui_handler.addCallback(callback);
  }

  public static void addUIMsg(int what) {
    getInstance().ui_handler.sendEmptyMessage(what);
  }

  public static void addUIMsg(int what, int int1) {
    Handler handler = getInstance().ui_handler;
    // int1 travels in arg1 and arg2 is 0.
    handler.sendMessage(handler.obtainMessage(what, int1, 0));
  }

  public static void postUIRunnable(Runnable runnable) {
    getInstance().ui_handler.post(runnable);
  }

  /**
   * Returning true consumes the message, so the built-in switch and the active screen never see
   * it.
   */
  public interface GlMsgHandler {
    boolean handleMsg(GlMsg msg);
  }

  public enum GlMsgType {
    ON_TOUCH_DOWN,                //код кнопки, x, y
    ON_TOUCH_MOVE,                //код кнопки, x, y
    ON_TOUCH_UP,                  //код кнопки, x, y
    ON_KEY_DOWN,                  //код нажатой клавиши
    ON_KEY_UP,                    //код отпущенной клавиши
    ON_BACK_PRESSED,              //код клавиши Back
    ON_MENU_PRESSED,              //код клавиши Menu
    ON_RESUME,
    ON_PAUSE,
    ON_ACTIVATE,
    SET_VIEW,
    DO_SAVE,
    ON_GL_DISPOSE,
    ON_DISPOSE,
    ON_SURFACE_CREATED,
    ON_SURFACE_CHANGED,
    SET_SCREEN,
    DO_CHANGE_SCREEN,
    QUIT,
    QUERY_LOAD_TEXTURE,
    DO_LOAD_TEXTURE,
    ON_TEXTURE_LOADED,
    ON_MUSIC_COMPLETE,
    ON_USER_EVENT
  }

  public interface EngineHook {
    void Run(int what);
  }

  public interface EngineService {
    void dispose();
  }

  /**
   * Called for ON_SURFACE_CREATED and DO_CHANGE_SCREEN; for DO_CHANGE_SCREEN the requested screen
   * is in msg.obj or msg.code, depending on which setActiveScreen overload queued it.
   */
  public interface ScreenProvider {
    public Screen getScreen(GlMsg msg, VBounds vBounds);

    class NullScreenProvider implements ScreenProvider {
      @Override
      public Screen getScreen(GlMsg msg, VBounds vBounds) {
        return new Screen.NullScreen();
      }
    }
  }

  /**
   * Writes vBounds directly on the caller's thread; after this call, onSurfaceChanged no longer
   * resizes the screen rect to the full view.
   */
  public static void setScreenBounds(int left, int bottom, int width, int height) {
    getInstance().vBounds.setScreenBounds(left, bottom, width, height);
  }

  public static Screen getActiveScreen() {
    return getInstance().activeScreen;
  }

  /**
   * SET_SCREEN switches to this exact instance on the GL thread; the Object and int overloads go
   * through DO_CHANGE_SCREEN, so the provider picks the screen, with the int in msg.code.
   */
  public static void setActiveScreen(final Screen screen) {
    addMsg(GlMsgType.SET_SCREEN, screen);
  }

  public static void setActiveScreen(final Object screen) {
    addMsg(GlMsgType.DO_CHANGE_SCREEN, screen);
  }

  public static void setActiveScreen(final int screen) {
    addMsg(GlMsgType.DO_CHANGE_SCREEN, screen);
  }

  /**
   * Runs on the UI thread and casts the context to Activity, so attach must have been given an
   * Activity.
   */
  private static void setOrientation(final int requestedOrientation) {
    postUIRunnable(new Runnable() {
      @Override
      public void run() {
        ((Activity) getContext()).setRequestedOrientation(requestedOrientation);
      }
    });
  }

  public static void setPortrait() {
    setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  public static void setLandscape() {
    setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  public static void setScreenProvider(Engine.ScreenProvider screenProvider) {
    if (screenProvider == null)
      throw new NullPointerException("setScreenProvider(null)");
    getInstance().screenProvider = screenProvider;
  }

  public static void resume() {
    getInstance().onResume();
  }

  /**
   * Hooks run first, then ON_RESUME is queued, then the view resumes, so the restarted GL thread
   * drains that message on its first frame.
   */
  private void onResume() {
    runUIHooks(UI_HK_RESUME);
    addMsg(GlMsgType.ON_RESUME);
    glview.onResume();
  }

  public static void pause() {
    getInstance().onPause();
  }

  /**
   * The UI thread queues ON_PAUSE and waits on this object; on the next frame the GL thread
   * handles it, and releasePauseWait clears the flag and wakes this thread. Only then is the view
   * paused, because after glview.onPause no frame would drain the queue. If onSurfaceChanged never
   * ran, the flag is false, nothing is queued and there is no wait.
   */
  private void onPause() {
    runUIHooks(UI_HK_PAUSE);
    synchronized (this) {
      if (isGLThreadRunning) {
        addMsg(GlMsgType.ON_PAUSE);
        while (isGLThreadRunning) {
          try {
            // Woken by releasePauseWait once ON_PAUSE is handled. The loop re-checks the flag,
            // so spurious wakeups and interrupts just wait again.
            wait();
          } catch (InterruptedException e) {
            Log.e("Оно всё таки случилось!");
          }
        }
      }
    }
    glview.onPause();
  }

  /**
   * Reads GL_MAX_TEXTURE_SIZE and throws on the GL thread below 2048; a device reporting 1024
   * fails here, before any GL hook runs.
   */
  private void checkConfig(EGLConfig config) {
    int[] max = new int[1];
    GL2.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, max, 0);
    if (max[0] < 2048) {
      throw new RuntimeException("Max support texture = " + max[0] + ".Texture 2048 not support.");
    }
  }

  /**
   * A new or recreated context; contextLost stays true until the next onDrawFrame handles the
   * queued ON_SURFACE_CREATED.
   */
  @Override
  public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
    checkConfig(config);
    runGLHooks(GL_HK_CREATE);
    contextLost = true;
    addMsg(GlMsgType.ON_SURFACE_CREATED);
  }

  @Override
  public void onSurfaceChanged(GL10 glUnused, int width, int height) {
    runGLHooks(GL_HK_CHANGE);
    synchronized (this) {
      isGLThreadRunning = true;
    }
    // display.getRotation returns a Surface.ROTATION_* constant.
    vBounds.rotation = display.getRotation();
    vBounds.view.setBoundsLBWH(0, 0, width, height);
    if (!vBounds.customScreenBounds) {
      vBounds.screen.setBoundsLBWH(0, 0, width, height);
    }
    addUIMsg(UI_MSG_ROTATION, vBounds.rotation);
    addUIMsg(UI_MSG_VIEW_BOTTOM, height - 1);
    addMsg(GlMsgType.ON_SURFACE_CHANGED);
  }

  @Override
  public void onDrawFrame(GL10 glUnused) {
    FPS.count();
    int cnt = frameHooks.size();
    for (int i = 0; i < cnt; i++) {
      frameHooks.get(i).Run(FRAME_HK_BEGIN);
    }
    glMsgQueue.handleMessages();
    long currentTime = System.nanoTime();
    // Converts nanoseconds to seconds, so 16,666,667 ns gives about 0.0167 s. The queue is drained
    // first, so an ON_SURFACE_CHANGED handled this frame has just reset lastFrameTime and the
    // first delta after it is near zero.
    float deltaTime = (currentTime - lastFrameTime) * 0.000000001f;
    lastFrameTime = currentTime;
    activeScreen.update(deltaTime);
    activeScreen.render(deltaTime);
    for (int i = 0; i < cnt; i++) {
      frameHooks.get(i).Run(FRAME_HK_END);
    }
  }

  /**
   * view is the full GL surface; screen is the area given to screens, equal to view unless
   * setScreenBounds was called.
   */
  public static class VBounds {
    public final RectBounds view = new RectBounds(true);
    public final RectBounds screen = new RectBounds(true);
    private int rotation;
    private boolean customScreenBounds;

    public int rotation() {
      return rotation;
    }

    public void viewport() {
      view.viewport();
    }

    public void scissor() {
      screen.scissor();
    }

    private void setScreenBounds(int left, int bottom, int width, int height) {
      customScreenBounds = true;
      screen.setBoundsLBWH(left, bottom, width, height);
    }
  }

  /**
   * Pooled and reused: only type is set on reuse and only obj is cleared after handling, so code,
   * x and y may hold values from an earlier message, and handlers should read only the fields
   * their type uses.
   */
  public static class GlMsg {
    public GlMsgType type;
    public int code;
    public Object obj;
    public float x, y;
  }

  private static class UIHandler extends Handler {
    private final List<Callback> callbacks = new ArrayList<Callback>();

    private void addCallback(Callback callback) {
      synchronized (callbacks) {
        callbacks.add(callback);
      }
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      synchronized (callbacks) {
        int cnt = callbacks.size();
        for (int i = 0; i < cnt; i++) {
          if (callbacks.get(i).handleMessage(msg)) {
            break;
          }
        }
      }
    }
  }

  /**
   * messages is filled by producers under this queue's monitor, messagesBuffer belongs to the GL
   * thread while it drains, and messagesFree is a pool under its own lock.
   */
  private class GlMsgQueue {
    private final List<GlMsg> messagesFree = new ArrayList<GlMsg>();
    private List<GlMsg> messages = new ArrayList<GlMsg>();
    private List<GlMsg> messagesBuffer = new ArrayList<GlMsg>();

    private GlMsg getMsg(GlMsgType type) {
      GlMsg msg;
      synchronized (messagesFree) {
        if (messagesFree.isEmpty()) {
          msg = new GlMsg();
        } else {
          // Takes from the end of the list, so removal does not shift elements.
          msg = messagesFree.remove(messagesFree.size() - 1);
        }
      }
      msg.type = type;
      return msg;
    }

    private GlMsg getMsg(GlMsgType type, int code) {
      GlMsg msg = getMsg(type);
      msg.code = code;
      return msg;
    }

    private GlMsg getMsg(GlMsgType type, int code, float x, float y) {
      GlMsg msg = getMsg(type);
      msg.code = code;
      msg.x = x;
      msg.y = y;
      return msg;
    }

    private GlMsg getMsg(GlMsgType type, Object obj) {
      GlMsg msg = getMsg(type);
      msg.obj = obj;
      return msg;
    }

    private GlMsg getMsg(GlMsgType type, int code, Object obj) {
      GlMsg msg = getMsg(type);
      msg.code = code;
      msg.obj = obj;
      return msg;
    }

    private void addMsg(GlMsg msg) {
      synchronized (this) {
        messages.add(msg);
      }
    }

    private void addMsg(GlMsgType type) {
      addMsg(getMsg(type));
    }

    private void addMsg(GlMsgType type, int code) {
      addMsg(getMsg(type, code));
    }

    private void addMsg(GlMsgType type, int code, float x, float y) {
      addMsg(getMsg(type, code, x, y));
    }

    private void addMsg(GlMsgType type, Object obj) {
      addMsg(getMsg(type, obj));
    }

    private void addMsg(GlMsgType type, int code, Object obj) {
      addMsg(getMsg(type, code, obj));
    }

    /**
     * Swapping the lists under the lock means producers never block while messages are handled.
     * Messages posted during handling, including from the GL thread, land in the other list and
     * wait for the next frame. Every handled message returns to the pool, so no one may keep a
     * GlMsg after handleMsg returns.
     */
    private void handleMessages() {
      synchronized (this) {
        List<GlMsg> m = messagesBuffer;
        messagesBuffer = messages;
        messages = m;
      }
      int cnt = messagesBuffer.size();
      if (cnt != 0) {
        for (int i = 0; i < cnt; i++) {
          GlMsg msg = messagesBuffer.get(i);
          handleMsg(msg);
          msg.obj = null;//гарантируем освобождение контента
        }
        synchronized (messagesFree) {
          messagesFree.addAll(messagesBuffer);
        }
        messagesBuffer.clear();
      }
    }
  }

  /**
   * Synchronized on the Engine, the same monitor onPause waits on.
   */
  private synchronized void releasePauseWait() {
    isGLThreadRunning = false;
    notifyAll();
  }

  /**
   * Registered handlers get the message first, under their lock; if none takes it, the switch and
   * the active screen handle it.
   */
  private void handleMsg(final GlMsg msg) {
    synchronized (glMsgHandlers) {
      int cnt = glMsgHandlers.size();
      for (int i = 0; i < cnt; i++) {
        if (glMsgHandlers.get(i).handleMsg(msg)) {
          // A taken ON_PAUSE still has to release the UI thread waiting in onPause.
          if (msg.type == GlMsgType.ON_PAUSE) {
            releasePauseWait();
          }
          return;
        }
      }
    }
    switch (msg.type) {
      case ON_RESUME:
        // Withheld while the context is lost; the pending ON_SURFACE_CREATED builds a new screen
        // instead.
        if (!contextLost) {
          activeScreen.handleMsg(msg);
        }
        break;
      case ON_PAUSE:
        // The screen saves before it sees ON_PAUSE, and the UI thread is released only after both.
        activeScreen.handleMsg(msgDoSave);
        activeScreen.handleMsg(msg);
        releasePauseWait();
        break;
      case SET_SCREEN:
        activeScreen.handleMsg(msgDoSave);
        activeScreen.handleMsg(msgOnGlDispose);
        activeScreen.handleMsg(msgOnDispose);
        // Only the Screen overload of setActiveScreen queues SET_SCREEN, so obj is expected to be
        // a Screen.
        activeScreen = (Screen) msg.obj;
        if (activeScreen == null)
          throw new NullPointerException("SET_SCREEN with null obj");
        activeScreen.handleMsg(msgOnActivate);
        activeScreen.handleMsg(msgSetView);
        break;
      case DO_CHANGE_SCREEN:
        activeScreen.handleMsg(msgDoSave);
        activeScreen.handleMsg(msgOnGlDispose);
        activeScreen.handleMsg(msgOnDispose);
        activeScreen = screenProvider.getScreen(msg, vBounds);
        if (activeScreen == null)
          throw new RuntimeException("screenProvider returned null");
        activeScreen.handleMsg(msgOnActivate);
        activeScreen.handleMsg(msgSetView);
        break;
      case ON_SURFACE_CHANGED:
        FPS.reset();
        lastFrameTime = System.nanoTime();
        activeScreen.handleMsg(msgSetView);
        break;
      case ON_SURFACE_CREATED:
        // The old screen gets DO_SAVE and ON_DISPOSE but not ON_GL_DISPOSE. The new screen gets
        // ON_ACTIVATE but no SET_VIEW here; that comes with ON_SURFACE_CHANGED.
        contextLost = false;
        activeScreen.handleMsg(msgDoSave);
        activeScreen.handleMsg(msgOnDispose);
        activeScreen = screenProvider.getScreen(msg, vBounds);
        if (activeScreen == null)
          throw new NullPointerException("screenProvider returned null");
        activeScreen.handleMsg(msgOnActivate);
        break;
      case QUERY_LOAD_TEXTURE:
        // A screen returns true to take the request itself; otherwise DO_LOAD_TEXTURE is queued
        // with the same obj, read before obj is cleared, and is handled next frame.
        if (!activeScreen.handleMsg(msg)) {
          addMsg(GlMsgType.DO_LOAD_TEXTURE, msg.obj);
        }
        break;
      case QUIT:
        // Tears down the screen, swaps in a NullScreen, sets the clear colour to black and
        // finishes the Activity on the UI thread; QUIT then reaches only the NullScreen, and only
        // if the context is not lost.
        activeScreen.handleMsg(msgDoSave);
        activeScreen.handleMsg(msgOnGlDispose);
        activeScreen.handleMsg(msgOnDispose);
        activeScreen = new Screen.NullScreen();
        GL2.glClearColor(0, 0, 0, 1);
        postUIRunnable(new Runnable() {
          @Override
          public void run() {
            ((Activity) context).finish();
          }
        });
        if (!contextLost) {
          activeScreen.handleMsg(msg);
        }
        break;
      default:
        // Anything the switch does not name goes straight to the active screen.
        activeScreen.handleMsg(msg);
        break;
    }
  }
}
