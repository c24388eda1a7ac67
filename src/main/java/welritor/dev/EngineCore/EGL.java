/*
 * Supplies GLSurfaceView with its EGL pieces: a context factory, a config chooser and a window
 * surface factory, plus a config wrapper used for logging. The chooser logs every config on the
 * display, asks EGL for ones that are at least RGB565 with no alpha, depth or stencil and are ES 2
 * renderable, and then keeps the last one whose color sizes match exactly. The context factory
 * creates an ES 2 context for that config, and the surface factory returns null instead of passing
 * on an IllegalArgumentException. EGLConfigEx queries a config's attributes on demand and turns
 * them into a ';'-separated line for the log.
 */
package welritor.dev.EngineCore;

import android.annotation.SuppressLint;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGL {
/**
 * Creates the GL context; its attribute list asks for client version 2, matching the ES2
 * renderable bit the chooser requires.
 */
public static class EngineContextFactory implements GLSurfaceView.EGLContextFactory {
    @SuppressLint("InlinedApi")
    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        // Logs the config once more; building the string queries each of its attributes through
        // EGL.
        Log.d("ChoosedEGLConfig;" + (new EGLConfigEx(egl, display, eglConfig)));
        // EGL_NO_CONTEXT means the new context shares objects with no other context; the attribute
        // list ends with EGL_NONE as EGL requires.
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        // A failed destroy is raised as a RuntimeException carrying the EGL error code rather than
        // ignored.
        if (!egl.eglDestroyContext(display, context)) {
            throw new RuntimeException("eglDestroyContex failed: " + egl.eglGetError());
        }
    }

}

public static class EngineEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * Same value as EGL14.EGL_OPENGL_ES2_BIT, kept here for the EGL10 spec list.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Target format: 16-bit RGB565 color (5 + 6 + 5) with no alpha, depth or stencil buffer.
     */
    private static final int mAlphaSize = 0;
    private static final int mStencilSize = 0;
    private static final int mRedSize = 5;
    private static final int mGreenSize = 6;
    private static final int mBlueSize = 5;
    private static final int mDepthSize = 0;

    /**
     * Attribute and value pairs for eglChooseConfig, ended by EGL_NONE; EGL treats these sizes as
     * minimums, so chooseConfig still filters the color sizes for an exact match.
     */
    private static final int[] mConfigSpec = new int[]{
            EGL10.EGL_RED_SIZE, mRedSize,
            EGL10.EGL_GREEN_SIZE, mGreenSize,
            EGL10.EGL_BLUE_SIZE, mBlueSize,
            EGL10.EGL_ALPHA_SIZE, mAlphaSize,
            EGL10.EGL_DEPTH_SIZE, mDepthSize,
            EGL10.EGL_STENCIL_SIZE, mStencilSize,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
    };

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

        // Every config on the display is logged first for diagnosis; this list plays no part in
        // the choice.
        EGLConfigEx[] allConfigs = EGLConfigEx.getConfigs(egl, display);
        int cnt = allConfigs.length;
        Log.d("EGLConfigCountAll;" + cnt);
        for (int i=0;i<cnt;i++)
            Log.d("EGLConfig;" + allConfigs[i]);

        EGLConfigEx[] configs = EGLConfigEx.chooseConfigs(egl, display, mConfigSpec);
        cnt = configs.length;
        Log.d("EGLConfigCount;" + cnt);

        // The last matching config wins
        EGLConfigEx choosedConfig = null;
        // Depth and stencil only need to be at least 0, so any value passes, while color sizes
        // must match exactly; e.g. a 5,6,5,0 config qualifies and an 8,8,8,8 one does not.
        for (int i = 0; i < cnt; i++) {
            EGLConfigEx cfg = configs[i];
            Log.d("EGLConfig;" + cfg);

            if (cfg.getDepthSize() >= mDepthSize
                    && cfg.getStencilSize() >= mStencilSize
                    && cfg.getRedSize() == mRedSize
                    && cfg.getGreenSize() == mGreenSize
                    && cfg.getBlueSize() == mBlueSize
                    && cfg.getAlphaSize() == mAlphaSize) {
                choosedConfig = cfg;
            }
        }

        // Throws rather than falling back to another format when no match had exact RGB565 with
        // zero alpha.
        if (choosedConfig == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        Log.d("ChoosedEGLConfig;" + choosedConfig);

        return choosedConfig.getConfig();
    }
}

public static class EngineWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
        EGLSurface result = null;
        // An IllegalArgumentException from eglCreateWindowSurface is caught here, so the method
        // returns null in that case.
        try {
            result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        } catch (IllegalArgumentException e) {
        }
        return result;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }

}

/**
 * Wraps one EGLConfig with the EGL10 instance and display needed to query it; each getter asks EGL
 * afresh instead of caching.
 */
public static class EGLConfigEx {
    private final EGL10 egl;
    private final EGLDisplay display;
    private final EGLConfig config;

    public EGLConfig getConfig() { return config; }

    public EGLConfigEx(EGL10 egl, EGLDisplay display, EGLConfig config)
    {
        this.egl = egl;
        this.display = display;
        this.config = config;
    }

    /**
     * Reads one attribute through a one-element out array; when the query fails it logs the
     * attribute id and returns 0.
     */
    private int getAttrib(int attrib)
    {
        int[] ret = new int[1];
        if (egl.eglGetConfigAttrib(display, config, attrib, ret))
            return ret[0];
        else
            {
            Log.e("False return for " + attrib);
            return 0;
            }
    }

    private int getRedSize() { return getAttrib(EGL10.EGL_RED_SIZE); }
    private int getGreenSize() { return getAttrib(EGL10.EGL_GREEN_SIZE); }
    private int getBlueSize() { return getAttrib(EGL10.EGL_BLUE_SIZE); }
    private int getAlphaSize() { return getAttrib(EGL10.EGL_ALPHA_SIZE); }
    private int getDepthSize() { return getAttrib(EGL10.EGL_DEPTH_SIZE); }
    private int getStencilSize() { return getAttrib(EGL10.EGL_STENCIL_SIZE); }

    private int getBufferSize() { return getAttrib(EGL10.EGL_BUFFER_SIZE); }

    private int getSampleBuffers() { return getAttrib(EGL10.EGL_SAMPLE_BUFFERS); }

    private int getConfigCaveat() { return getAttrib(EGL10.EGL_CONFIG_CAVEAT); }
    private int getColorBufferType() { return getAttrib(EGL10.EGL_COLOR_BUFFER_TYPE); }
    private int getRenderableType() { return getAttrib(EGL10.EGL_RENDERABLE_TYPE); }
    private int getSurfaceType() { return getAttrib(EGL10.EGL_SURFACE_TYPE); }

    /**
     * E.g. EGL_SAMPLE_BUFFERS 1 with EGL_SAMPLES 4 gives MSAAx4; with 0 sample buffers it gives
     * NO_MSAA without reading the sample count.
     */
    private String getMSAA()
        {
        int a = getAttrib(EGL10.EGL_SAMPLE_BUFFERS);
        return (a==0)?"NO_MSAA":"MSAAx" + getAttrib(EGL10.EGL_SAMPLES);
        }

    private String getConfigCaveatDesc()
        {
        int a = getAttrib(EGL10.EGL_CONFIG_CAVEAT);
        String s;
        switch (a)
            {
            // EGL_NONE here means the config carries no caveat, reported as FAST.
            case EGL10.EGL_NONE : s = "FAST"; break;
            case EGL10.EGL_SLOW_CONFIG : s="SLOW"; break;
            case EGL10.EGL_NON_CONFORMANT_CONFIG : s="NON_CONFORMANT"; break;
            default : s="UNKNOWN_CAVEAT";
            }
        return s;
        }

    private String getColorBufferTypeDesc()
        {
        int a = getAttrib(EGL10.EGL_COLOR_BUFFER_TYPE);
        String s;
        switch (a)
            {
            case EGL10.EGL_RGB_BUFFER : s = "RGB_BUFFER"; break;
            case EGL10.EGL_LUMINANCE_BUFFER : s="LUMINANCE_BUFFER"; break;
            default : s="UNKNOWN_BUFFER";
            }
        return s;
        }

    /**
     * Lists each API bit set in the renderable mask joined by |, with first deciding whether a
     * separator is due; e.g. GLES1 and GLES2 bits give GLES1|GLES2, and no known bit gives
     * NO_RENDER_TYPE.
     */
    private String getRenderableTypeDesc()
        {
        int a = getAttrib(EGL10.EGL_RENDERABLE_TYPE);
        boolean first = true;

        StringBuilder sb = new StringBuilder("");
        if ((a & EGL14.EGL_OPENGL_BIT)>0)
            {
            if (!first) sb.append("|");
            first=false;
            sb.append("GL1|GL2");
            }
        if ((a & EGL14.EGL_OPENGL_ES_BIT)>0)
            {
            if (!first) sb.append("|");
            first=false;
            sb.append("GLES1");
            }
        if ((a & EGL14.EGL_OPENGL_ES2_BIT)>0)
            {
            if (!first) sb.append("|");
            first=false;
            sb.append("GLES2");
            }
        if ((a & EGL14.EGL_OPENVG_BIT)>0)
            {
            if (!first) sb.append("|");
            first=false;
            sb.append("VG1");
            }
        return first?"NO_RENDER_TYPE":sb.toString();


        }

    /**
     * Built the same way from the surface-type mask; e.g. window and pbuffer bits give
     * WINDOW|PBUFFER, and no known bit gives NO_SUPPORTED_SURFACE.
     */
    private String getSurfaceTypeDesc()
        {
        int a = getAttrib(EGL10.EGL_SURFACE_TYPE);
        boolean first = true;
        StringBuilder sb = new StringBuilder("");
        if ((a & EGL14.EGL_WINDOW_BIT)>0)
            {
            if (!first) sb.append("|");
            first=false;
            sb.append("WINDOW");
            }
        if ((a & EGL14.EGL_PIXMAP_BIT)>0)
            {
            if (!first) sb.append("|");
            first=false;
            sb.append("PIXMAP");
            }
        if ((a & EGL14.EGL_PBUFFER_BIT)>0)
            {
            if (!first) sb.append("|");
            first=false;
            sb.append("PBUFFER");
            }
        if ((a & EGL14.EGL_MULTISAMPLE_RESOLVE_BOX_BIT)>0)
            {
            if (!first) sb.append("|");
            first=false;
            sb.append("box filtered multisample resolve");
            }
        if ((a & EGL14.EGL_SWAP_BEHAVIOR_PRESERVED_BIT)>0)
            {
            if (!first) sb.append("|");
            first=false;
            sb.append("setting swap behavior for color buffers");
            }
        if ((a & EGL14.EGL_VG_COLORSPACE_LINEAR_BIT)>0)
            {
            if (!first) sb.append("|");
            first=false;
            sb.append("OpenVG rendering in linear colorspace");
            }
        if ((a & EGL14.EGL_VG_ALPHA_FORMAT_PRE_BIT)>0)
            {
            if (!first) sb.append("|");
            first=false;
            sb.append("OpenVG rendering with premultiplied alpha");
            }
        return first?"NO_SUPPORTED_SURFACE":sb.toString();
        }

    @Override
    public String toString()
        {
        // Red, green, blue and alpha are appended with no separator, so 5,6,5,0 prints as 5650 and
        // 8,8,8,8 as 8888; each later field is followed by a semicolon.
        StringBuilder sb = new StringBuilder("");
        sb.append(getRedSize());
        sb.append(getGreenSize());
        sb.append(getBlueSize());
        sb.append(getAlphaSize()).append(";");
        sb.append(getDepthSize()).append(";");
        sb.append(getStencilSize()).append(";");
        sb.append(getBufferSize()).append(";");
        sb.append(getMSAA()).append(";");
        sb.append(getConfigCaveatDesc()).append(";");
        sb.append(getColorBufferTypeDesc()).append(";");
        sb.append(getRenderableTypeDesc()).append(";");
        sb.append(getSurfaceTypeDesc()).append(";");
        return sb.toString();
        }


    /**
     * Two-pass query: the first call with a null array only counts the configs, the second fills
     * an array of that size.
     */
    private static EGLConfigEx[] getConfigs(EGL10 egl, EGLDisplay display)
        {
        int[] ret = new int[1];
        if (!egl.eglGetConfigs(display, null, 0, ret)) {
            throw new IllegalArgumentException("eglGetConfigs failed");
        }
        int numConfigs = ret[0];

        // A display reporting no configs is treated as an error here rather than returned as an
        // empty array.
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs");
        }
        EGLConfig[] configs = new EGLConfig[numConfigs];
        EGLConfigEx[] configsEx = new EGLConfigEx[numConfigs];

        if (!egl.eglGetConfigs(display, configs, numConfigs, ret)) {
            throw new IllegalArgumentException("eglGetConfigs#2 failed");
        }
        for (int i=0;i<numConfigs;i++)
            {
            configsEx[i] = new EGLConfigEx(egl, display, configs[i]);
            }
        return configsEx;
        }

    /**
     * Same two-pass pattern as getConfigs but filtered by spec; zero matches throws, so
     * chooseConfig never receives an empty array.
     */
    private static EGLConfigEx[] chooseConfigs(EGL10 egl, EGLDisplay display, int[] spec)
        {
        int[] ret = new int[1];
        if (!egl.eglChooseConfig(display, spec, null, 0, ret)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }
        int numConfigs = ret[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[numConfigs];
        EGLConfigEx[] configsEx = new EGLConfigEx[numConfigs];

        if (!egl.eglChooseConfig(display, spec, configs, numConfigs, ret)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        for (int i=0;i<numConfigs;i++)
            {
            configsEx[i] = new EGLConfigEx(egl, display, configs[i]);
            }
        return configsEx;
        }
}


}
