/*
 * Provides one shared sprite shader that draws textured quads from per-call position and
 * texture-coordinate arrays through a GPU index buffer, scaling colour by alpha and per-channel
 * multipliers. The instance is created lazily, cached in a static field and registered as an
 * engine service. A GL hook drops both on context creation so the next use rebuilds the program.
 * Capacity only grows: setMaxSprites and render raise it, and the index buffer is regenerated when
 * capacity passes what it was built for. RScreen calls useSpriteShader when the view is set, which
 * binds the program and points the sampler at unit 0, before groups call render.
 */
package welritor.dev.EngineCore;

public class RShader extends Shader implements Engine.EngineService
{
    public static final int VERTEXES_PER_SPRITE = 4;
    public static final int COORDS_PER_VERTEX = 2;
    /**
     * Four corners with two floats each gives 8 floats per sprite; the six indices describe the
     * quad as two triangles.
     */
    public static final int COORDS_PER_SPRITE = VERTEXES_PER_SPRITE*COORDS_PER_VERTEX;
    public static final int INDEXES_PER_SPRITE = 6;

    private static final String vertexShader =
            "uniform mat4 u_mProjection;\n" +
            "attribute vec4 a_Position;\n" +
            "attribute vec2 a_TexCords;\n" +
            "varying vec2 v_TexCords;\n" +
            "void main()\n" +
            "{\n" +
            "   v_TexCords = a_TexCords;\n" +
            "   gl_Position = u_mProjection * a_Position;\n" +
            "}\n";

    /**
     * Example: a white opaque texel with alpha 0.5, red 1, green 0 and blue 1 comes out as (0.5,
     * 0, 0.5, 0.5).
     */
    private static final String fragmentShader =
            "precision mediump float;\n" +
            "uniform float u_Alpha;\n" +
            "uniform float u_Red;\n" +
            "uniform float u_Green;\n" +
            "uniform float u_Blue;\n" +
            "uniform sampler2D u_Texture;\n" +
            "varying vec2 v_TexCords;\n" +
            "void main()\n" +
            "{\n" +
            "   gl_FragColor = texture2D(u_Texture, v_TexCords) * u_Alpha;\n" +
            "   gl_FragColor.r = gl_FragColor.r * u_Red;\n" +
            "   gl_FragColor.g = gl_FragColor.g * u_Green;\n" +
            "   gl_FragColor.b = gl_FragColor.b * u_Blue;\n" +
            "}\n";

    /**
     * On a new GL context the cached instance and service entry are dropped so the next use builds
     * a new shader.
     */
    private Engine.EngineHook glHook = new Engine.EngineHook(){ @Override public void Run(int where) { if (where == Engine.GL_HK_CREATE) { spriteShader = null; Engine.removeService(RSHADER_SERVICE_NAME); }  } };

    /**
     * Position and texture-coordinate data are uploaded on every render call, while the index
     * pattern is fixed and kept in a GPU buffer.
     */
    private final VertexBuffer coords = Shader.newVertexBuffer(BufferType.LOCAL);
    private final VertexBuffer texCoords = Shader.newVertexBuffer(BufferType.LOCAL);
    private final IndexBuffer indexes = Shader.newIndexBuffer(BufferType.GPU);

    private final Shader.Uniform texUniform;
    private final Shader.Uniform projectionUniform;
    private final Shader.Uniform alpha;
    private final Shader.Uniform red;
    private final Shader.Uniform green;
    private final Shader.Uniform blue;

    /**
     * maxSprites is the largest capacity requested so far; indexLength is how many sprites the
     * current index buffer covers.
     */
    private int maxSprites;
    private int indexLength;

    public static final String RSHADER_SERVICE_NAME = "rshader";

    private static RShader spriteShader;

    @Override
    public void dispose()
    {
        super.dispose();
        // Clearing the static cache makes the next getInstance look the shader up in the service
        // registry again.
        spriteShader = null;
    }

    /**
     * Lookup order is the static cache, then the engine service registry, then a new instance,
     * which registers itself as the service.
     */
    private static RShader getInstance()
    {
        if (spriteShader == null)
        {
            spriteShader = (RShader)Engine.getService(RSHADER_SERVICE_NAME);

            if (spriteShader == null)
                spriteShader = new RShader();
        }

        return spriteShader;
    }

    private RShader()
    {
        super(vertexShader, fragmentShader);

        // Uniform and attribute names must match the identifiers in the shader sources above.
        texUniform = getUniform("u_Texture");
        projectionUniform = getUniform("u_mProjection");
        alpha = getUniform("u_Alpha");
        red = getUniform("u_Red");
        green = getUniform("u_Green");
        blue = getUniform("u_Blue");
        coords.attach(registerAttribute("a_Position", COORDS_PER_VERTEX));
        texCoords.attach(registerAttribute("a_TexCords", COORDS_PER_VERTEX));

        Engine.addGLHook(glHook);
        Engine.addService(RSHADER_SERVICE_NAME, this);
    }

    private void localSetMaxSprites(int maxSprites)
    {
        // Smaller requests are ignored. For example, at capacity 10 a request for 5 changes
        // nothing, and a request for 20 sets both buffers to at least 160 floats.
        if (this.maxSprites < maxSprites)
        {
            this.maxSprites = maxSprites;
            coords.setMinLength(maxSprites*COORDS_PER_SPRITE);
            texCoords.setMinLength(maxSprites*COORDS_PER_SPRITE);
        }
    }

    private void localRender(Matrix2 matWorldToGL, float alpha, float red, float green, float blue, float[] coordsArr, float[] texArr, int count)
    {
        if (maxSprites<count)
            localSetMaxSprites(count);

        // After capacity grows, the index buffer would be too short for the larger draw, so it is
        // rebuilt.
        if (indexLength<maxSprites)
            setIndexes();

        coords.setData(coordsArr);
        texCoords.setData(texArr);

        coords.bind();
        texCoords.bind();

        projectionUniform.setData(matWorldToGL.mat4);
        this.alpha.setData(alpha);
        this.red.setData(red);
        this.green.setData(green);
        this.blue.setData(blue);

        // Example: with count 3, 18 indices are drawn, referencing vertices 0 through 11.
        draw(indexes, count * INDEXES_PER_SPRITE);
    }

    private void setIndexes()
    {
        // Vertex numbers are stored as short, so they stay exact only while 4*maxSprites-1 is at
        // most 32767, which is up to 8192 sprites.
        indexLength = maxSprites;
        int cnt = maxSprites*INDEXES_PER_SPRITE;
        short[] indexArr = new short[cnt];

        // two triangles per sprite quad
        for (int i = 0, j = 0; i<cnt; i+=INDEXES_PER_SPRITE, j+= VERTEXES_PER_SPRITE)
        {
            indexArr[i+0] = (short)(j+0);   // v0
            indexArr[i+1] = (short)(j+1);   // v1
            indexArr[i+2] = (short)(j+3);   // v3
            indexArr[i+3] = (short)(j+3);   // v3
            indexArr[i+4] = (short)(j+1);   // v1
            indexArr[i+5] = (short)(j+2);   // v2
        }

        indexes.setData(indexArr);
    }

    public static void useSpriteShader()
    {
        RShader shader = getInstance();
        shader.use();
        // The sampler reads from texture unit 0.
        shader.texUniform.setData(0);
    }

    public static void setMaxSprites(int maxSprites)
    {
        getInstance().localSetMaxSprites(maxSprites);
    }

    public static void render(Matrix2 matWorldToGL, float alpha, float red, float green, float blue, float[] coordsArr, float[] texArr, int count)
    {
        getInstance().localRender(matWorldToGL, alpha, red, green, blue, coordsArr, texArr, count);
    }
}
