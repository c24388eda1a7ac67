package standin;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for Android's GL thread: a Robolectric shadow of GLSurfaceView that keeps the renderer
 * given to setRenderer and, from onResume, calls it on a thread of its own as Android does:
 * onSurfaceCreated once, onSurfaceChanged with the view's size (once the view has one), then
 * onDrawFrame continuously until onPause, which stops and joins that thread. There is no EGL
 * surface; the GL calls go to the GpuShadow stand-in. A renderer that throws crashes the app the
 * way Android does: the error is rethrown on the main looper.
 */
@Implements(GLSurfaceView.class)
public class GLThreadShadow extends ShadowGLSurfaceView {
    private static final long FRAME_MILLIS = 10;

    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private boolean surfaceCreated;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean crashed;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Ignored: frames are drawn continuously even for RENDERMODE_WHEN_DIRTY, which on Android
     * draws only after requestRender.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    @Override
    protected void onResume() {
        if (renderer == null || thread != null) {
            return;
        }
        running = true;
        thread = new Thread(this::run, "GLThread stand-in");
        thread.start();
    }

    @Implementation
    @Override
    protected void onPause() {
        Thread glThread = thread;
        if (glThread == null) {
            return;
        }
        running = false;
        thread = null;
        boolean interrupted = false;
        while (glThread.isAlive()) {
            try {
                glThread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** True once the renderer has thrown: the app has crashed and takes no more lifecycle calls. */
    public boolean crashed() {
        return crashed;
    }

    private void run() {
        try {
            while (running && (view.getWidth() == 0 || view.getHeight() == 0)) {
                Thread.sleep(FRAME_MILLIS);
            }
            if (!running) {
                return;
            }
            if (!surfaceCreated) {
                surfaceCreated = true;
                // Gets null GL10 and EGLConfig, unlike Android, which passes real ones.
                renderer.onSurfaceCreated(null, null);
            }
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
            while (running) {
                renderer.onDrawFrame(null);
                Thread.sleep(FRAME_MILLIS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (final RuntimeException | Error e) {
            crashed = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException("GL thread died", e);
                }
            });
        }
    }
}
