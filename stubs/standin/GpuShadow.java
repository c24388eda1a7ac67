package standin;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the GPU: a Robolectric shadow of GLES20 that adds to Robolectric's own only what the
 * engine's checks need. It answers GL_MAX_TEXTURE_SIZE with a real device's size and hands out
 * buffer ids from glGenBuffers; every other call stays as Robolectric leaves it (no drawing).
 */
@Implements(GLES20.class)
public class GpuShadow extends ShadowGLES20 {
    /** GL_MAX_TEXTURE_SIZE of a common phone GPU. */
    public static final int MAX_TEXTURE_SIZE = 4096;
    private static int bufferCount;

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        // Only GL_MAX_TEXTURE_SIZE is answered; other names leave params untouched.
        if (pname == GLES20.GL_MAX_TEXTURE_SIZE) {
            params[offset] = MAX_TEXTURE_SIZE;
        }
    }

    @Implementation
    protected static synchronized void glGenBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++) {
            buffers[offset + i] = ++bufferCount;
        }
    }
}
