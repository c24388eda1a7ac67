/*
 * Static wrappers over one shared java.util.Random, giving floats in [0,1) and ints in [0,n).
 */
package welritor.dev.EngineCore;

public class Random
{
    private static final java.util.Random rand = new java.util.Random();

    public static float nextFloat()
    {
        return rand.nextFloat();
    }

    public static int nextInt(int n)
    {
        return rand.nextInt(n);
    }
}
