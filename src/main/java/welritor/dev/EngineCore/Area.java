/*
 * Holds texture coordinates for one or more frames of a texture region, each frame being four (s,
 * t) corners stored as eight floats in one flat array. The constructors split a rectangle into an
 * nx by ny grid of frames and then rotate or mirror the corner order; getTexCoords copies one
 * frame into a caller's buffer, and add shifts every coordinate for scrolling. As a
 * SaveFileManager loader object it writes itself as a version name followed by '@'-separated
 * values and can read two save versions back.
 */
package welritor.dev.EngineCore;

public class Area implements SaveFileManager.LoaderObject
    {
    /**
     * N is the floats per corner (s and t) and X, Y are offsets within a corner, so corner k of
     * frame f starts at f*4*N + k*N.
     */
    private static final int N = 2;
    private static final int X = 0;
    private static final int Y = 1;
    /**
     * Order in which grid frames are numbered: RIGHT_DOWN walks across each row first, DOWN_RIGHT
     * walks down each column first.
     */
    public enum SplitMode
        {
        RIGHT_DOWN,
        DOWN_RIGHT
        }
    public enum MirrorMode
        {
        NON_MIRROR,
        HORIZONTAL_MIRROR,
        VERTICAL_MIRROR,
        BOTH_MIRROR
        }
    public enum AngleMode
        {
        ANGLE_0,
        ANGLE_90,
        ANGLE_180,
        ANGLE_270
        }

    /**
     * Flat array of 4*N floats per frame; the frame count is its length divided by 4*N.
     */
    private float[] texCoords;
    /**
     * Scratch copy of one frame for the rotate and mirror helpers, which rewrite texCoords in
     * place and would otherwise read values they had already overwritten.
     */
    private final float[] bufTexCoords = new float[4*N];

    /**
     * Leaves texCoords null; the loader's init(Loader, String) has to run before getTexCoords,
     * getSave or add.
     */
    public Area()
        {
        }

    public Area(float s0, float t0, float s1, float t1)
        {
        init(s0, t0, s1, t1, AngleMode.ANGLE_0, MirrorMode.NON_MIRROR, SplitMode.RIGHT_DOWN, 1, 1);
        }

    public Area(float s0, float t0, float s1, float t1, AngleMode angleMode, MirrorMode mirrorMode)
        {
        init(s0, t0, s1, t1, angleMode, mirrorMode, SplitMode.RIGHT_DOWN, 1, 1);
        }

    public Area(
            SplitMode splitMode,
            int nx,
            int ny
            )
        {
        // This form always splits the whole unit square 0..1 into nx by ny frames with no rotation
        // or mirroring.
        init(0,0,1,1, AngleMode.ANGLE_0,MirrorMode.NON_MIRROR,splitMode,nx,ny);
        }

    @Override
    public void init(SaveFileManager.Loader loader, String save)
        {
        // Field 0 is the version name and the rest are values; e.g. a one-frame version 2 save has
        // 1 + 8 = 9 fields.
        String[] arr = save.split("@");
        int cnt = arr.length;
        SaveFileManager.SaveVersion ver = SaveFileManager.SaveVersion.valueOf(arr[0]);
        switch (ver)
            {
            case SAVE_VERSION_1 :
                {
                // Version 1 stores the inputs of init rather than coordinates: rectangle, angle,
                // mirror and grid size, 9 fields with the name, rebuilt with RIGHT_DOWN.
                if(cnt != 9)
                    throw new RuntimeException("Save string incorrect");

                float s0 = Float.parseFloat(arr[1]);
                float t0 = Float.parseFloat(arr[2]);
                float s1 = Float.parseFloat(arr[3]);
                float t1 = Float.parseFloat(arr[4]);
                AngleMode am = AngleMode.valueOf(arr[5]);
                MirrorMode mm = MirrorMode.valueOf(arr[6]);
                int nx = Integer.parseInt(arr[7]);
                int ny = Integer.parseInt(arr[8]);
                init(s0, t0, s1, t1, am, mm, SplitMode.RIGHT_DOWN, nx, ny);
                }
                break;

            case SAVE_VERSION_2 :
                {
                // Version 2 stores raw coordinates, so any whole number of 8-float frames passes
                // this check, including none.
                if ((cnt - 1) % (4*N) != 0)
                    throw new RuntimeException("Save string incorrect");

                texCoords = new float[cnt-1];
                for (int i=1;i<cnt;i++)
                    texCoords[i-1] = Float.parseFloat(arr[i]);
                }
                break;
            default: throw new RuntimeException("Incorrect save version");
            }
        }

    @Override
    public String getSave(SaveFileManager.Loader loader)
        {
        // Always written as version 2 whatever version was loaded, so rotation and mirroring are
        // saved already applied.
        StringBuilder sb = new StringBuilder(SaveFileManager.SaveVersion.SAVE_VERSION_2.toString());
        int cnt = texCoords.length;
        for (int i=0;i<cnt;i++)
            sb.append("@").append(texCoords[i]);
        return sb.toString();
        }

    private void init(
            float s0,
            float t0,
            float s1,
            float t1,
            AngleMode angleMode,
            MirrorMode mirrorMode,
            SplitMode splitMode,
            int nx,
            int ny
            )
        {
        // nx*ny frames of four corners each; e.g. nx = 2, ny = 3 gives 6 * 8 = 48 floats.
        texCoords = new float[nx*4*N*ny];
        int f = 0;
        if (splitMode == SplitMode.RIGHT_DOWN)
            {
            // Frame f = j*nx + i. E.g. s0 = 0, s1 = 1, nx = 2: frame i = 1 spans s 0.5 to 1.
            // Corners are stored as (fs0, ft1), (fs1, ft1), (fs1, ft0), (fs0, ft0).
            for (int j=0;j<ny;j++)
                for (int i=0;i<nx;i++)
                    {
                    float fs0 = s0 + i*(s1-s0)/nx;
                    float ft0 = t0 + j*(t1-t0)/ny;
                    float fs1 = s0 + (i+1)*(s1-s0)/nx;
                    float ft1 = t0 + (j+1)*(t1-t0)/ny;
                    texCoords[f*4*N + 0*N + X] = fs0;
                    texCoords[f*4*N + 0*N + Y] = ft1;
                    texCoords[f*4*N + 1*N + X] = fs1;
                    texCoords[f*4*N + 1*N + Y] = ft1;
                    texCoords[f*4*N + 2*N + X] = fs1;
                    texCoords[f*4*N + 2*N + Y] = ft0;
                    texCoords[f*4*N + 3*N + X] = fs0;
                    texCoords[f*4*N + 3*N + Y] = ft0;
                    f++;
                    }
            }
        else
            {
            // Frame f = i*ny + j here, numbered down each column; bounds come from the unit
            // square, which matches the one caller that passes DOWN_RIGHT.
            for (int i=0;i<nx;i++)
                for (int j=0;j<ny;j++)
                    {
                    float fs0 = (float)i/nx;
                    float ft0 = (float)j/ny;
                    float fs1 = (float)(i+1)/nx;
                    float ft1 = (float)(j+1)/ny;
                    texCoords[f*4*N + 0*N + X] = fs0;
                    texCoords[f*4*N + 0*N + Y] = ft1;
                    texCoords[f*4*N + 1*N + X] = fs1;
                    texCoords[f*4*N + 1*N + Y] = ft1;
                    texCoords[f*4*N + 2*N + X] = fs1;
                    texCoords[f*4*N + 2*N + Y] = ft0;
                    texCoords[f*4*N + 3*N + X] = fs0;
                    texCoords[f*4*N + 3*N + Y] = ft0;
                    f++;
                    }
            }
        // The rotate and mirror helpers rewrite indices 0 to 4*N-1, which is the first frame.
        setMode(angleMode,mirrorMode);
        }

    /**
     * Copies one frame's eight floats to startIndex; frame must be below the frame count and the
     * target needs eight free slots from startIndex, or arraycopy throws.
     */
    public void getTexCoords(
            float[] texCoords,
            int startIndex,
            int frame
            )
        {
        System.arraycopy(
                this.texCoords,
                frame*4*N,
                texCoords,
                startIndex,
                4*N);
        }

    /**
     * Rotation runs before mirroring, and ANGLE_0 or NON_MIRROR leave the order as it is;
     * BOTH_MIRROR ends up pairing corner k with corner (k+2)%4, the same as rotate180.
     */
    private void setMode(AngleMode angleMode, MirrorMode mirrorMode)
        {
        switch (angleMode)
            {
            case ANGLE_90 : rotate90(); break;
            case ANGLE_180 : rotate180(); break;
            case ANGLE_270 : rotate270(); break;
            }

        switch (mirrorMode)
            {
            case HORIZONTAL_MIRROR: mirrorHorizontal(); break;
            case VERTICAL_MIRROR: mirrorVertical(); break;
            case BOTH_MIRROR:
                mirrorVertical();
                mirrorHorizontal();
                break;
            }
        }

    /**
     * New corner k takes old corner k-1, so corner 0 gets old corner 3; the init order
     * (fs0,ft1),(fs1,ft1),(fs1,ft0),(fs0,ft0) becomes (fs0,ft0),(fs0,ft1),(fs1,ft1),(fs1,ft0).
     */
    private void rotate90()
        {
        System.arraycopy(texCoords,0,bufTexCoords,0,4*N);
        texCoords[0*N + X] = bufTexCoords[3*N + X];
        texCoords[0*N + Y] = bufTexCoords[3*N + Y];
        texCoords[1*N + X] = bufTexCoords[0*N + X];
        texCoords[1*N + Y] = bufTexCoords[0*N + Y];
        texCoords[2*N + X] = bufTexCoords[1*N + X];
        texCoords[2*N + Y] = bufTexCoords[1*N + Y];
        texCoords[3*N + X] = bufTexCoords[2*N + X];
        texCoords[3*N + Y] = bufTexCoords[2*N + Y];
        }

    /**
     * Swaps opposite corners, 0 with 2 and 1 with 3, which is two rotate90 steps.
     */
    private void rotate180()
        {
        System.arraycopy(texCoords,0,bufTexCoords,0,4*N);
        texCoords[0*N + X] = bufTexCoords[2*N + X];
        texCoords[0*N + Y] = bufTexCoords[2*N + Y];
        texCoords[1*N + X] = bufTexCoords[3*N + X];
        texCoords[1*N + Y] = bufTexCoords[3*N + Y];
        texCoords[2*N + X] = bufTexCoords[0*N + X];
        texCoords[2*N + Y] = bufTexCoords[0*N + Y];
        texCoords[3*N + X] = bufTexCoords[1*N + X];
        texCoords[3*N + Y] = bufTexCoords[1*N + Y];
        }

    /**
     * Shifts the other way from rotate90: new corner k takes old corner k+1, so it equals three
     * rotate90 calls.
     */
    private void rotate270()
        {
        System.arraycopy(texCoords,0,bufTexCoords,0,4*N);
        texCoords[0*N + X] = bufTexCoords[1*N + X];
        texCoords[0*N + Y] = bufTexCoords[1*N + Y];
        texCoords[1*N + X] = bufTexCoords[2*N + X];
        texCoords[1*N + Y] = bufTexCoords[2*N + Y];
        texCoords[2*N + X] = bufTexCoords[3*N + X];
        texCoords[2*N + Y] = bufTexCoords[3*N + Y];
        texCoords[3*N + X] = bufTexCoords[0*N + X];
        texCoords[3*N + Y] = bufTexCoords[0*N + Y];
        }

    /**
     * Swaps corners 0 and 1 and corners 2 and 3; on the init order that exchanges fs0 and fs1
     * while each t stays put.
     */
    private void mirrorHorizontal()
        {
        System.arraycopy(texCoords,0,bufTexCoords,0,4*N);
        texCoords[0*N + X] = bufTexCoords[1*N + X];
        texCoords[0*N + Y] = bufTexCoords[1*N + Y];
        texCoords[1*N + X] = bufTexCoords[0*N + X];
        texCoords[1*N + Y] = bufTexCoords[0*N + Y];
        texCoords[2*N + X] = bufTexCoords[3*N + X];
        texCoords[2*N + Y] = bufTexCoords[3*N + Y];
        texCoords[3*N + X] = bufTexCoords[2*N + X];
        texCoords[3*N + Y] = bufTexCoords[2*N + Y];
        }

    /**
     * Swaps 0 with 3 and 1 with 2; on the init order that exchanges ft0 and ft1 while each s stays
     * put.
     */
    private void mirrorVertical()
        {
        System.arraycopy(texCoords,0,bufTexCoords,0,4*N);
        texCoords[0*N + X] = bufTexCoords[3*N + X];
        texCoords[0*N + Y] = bufTexCoords[3*N + Y];
        texCoords[1*N + X] = bufTexCoords[2*N + X];
        texCoords[1*N + Y] = bufTexCoords[2*N + Y];
        texCoords[2*N + X] = bufTexCoords[1*N + X];
        texCoords[2*N + Y] = bufTexCoords[1*N + Y];
        texCoords[3*N + X] = bufTexCoords[0*N + X];
        texCoords[3*N + Y] = bufTexCoords[0*N + Y];
        }

    public void add(
            float s,
            float t
            )
        {
        // Shifts every corner of every frame by (s, t); even indices hold s and odd indices hold
        // t.
        int cnt = texCoords.length;
        for (int i=0;i<cnt;i+=N)
            {
            texCoords[i] += s;
            texCoords[i+1] += t;
            }
        // Once the first s turns positive, 1 is taken off every s, keeping that first s at or
        // below 0 while t is left alone; e.g. -0.5 plus 0.6 gives 0.1, which becomes -0.9.
        if (texCoords[0]>0)
            for (int i=0;i<cnt;i+=N)
                texCoords[i] -=1;
        }
    }
