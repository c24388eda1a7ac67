package welritor.dev.EngineCore;

/**
 * Mutable 2D vector; every operation changes the vector itself and returns it, so calls chain.
 */
public class Vec2 {
    public float x, y;

    public Vec2() {
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vec2 set(Vec2 v) {
        return set(v.x, v.y);
    }

    public Vec2 add(float x, float y) {
        this.x += x;
        this.y += y;
        return this;
    }

    public Vec2 add(Vec2 v, float scale) {
        return add(v.x * scale, v.y * scale);
    }

    public Vec2 sub(Vec2 v) {
        return add(-v.x, -v.y);
    }

    public Vec2 mul(float scale) {
        x *= scale;
        y *= scale;
        return this;
    }

    public Vec2 zero() {
        return set(0, 0);
    }

    /**
     * Angle is in degrees and turns counterclockwise about the origin.
     */
    public Vec2 rotate(float angle) {
        // A zero angle skips the trigonometry, so the vector stays exactly as it was with no float
        // rounding.
        if (angle != 0) {
            // Degrees become radians. For example, 90 gives PI/2, and (1, 0) turns to about (0,
            // 1); cos comes out near zero rather than exactly zero.
            double rad = angle * (Math.PI / 180.0);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            // Both new components are computed from the old x and y before set assigns them;
            // updating x first would corrupt y.
            return set(x * cos - y * sin, x * sin + y * cos);
        }
        return this;
    }

    public Vec2 transform(Matrix2 m) {
        float[] mat = m.mat4;
        return set(mat[Matrix2.XX] * x + mat[Matrix2.XY] * y + mat[Matrix2.DX],
                mat[Matrix2.YX] * x + mat[Matrix2.YY] * y + mat[Matrix2.DY]);
    }

    /**
     * Makes the vector unit length and returns the length it had; a zero vector stays zero.
     */
    public float norm() {
        float length = (float) Math.sqrt(x * x + y * y);
        // The zero check avoids dividing by zero, which would set x and y to NaN. For example, (3,
        // 4) becomes (0.6, 0.8) and 5 is returned.
        if (length != 0)
            mul(1 / length);
        return length;
    }

    /**
     * Returns the squared distance, which skips the square root. Compare it against a squared
     * radius.
     */
    public float distSquared(float x, float y) {
        float dx = this.x - x;
        float dy = this.y - y;
        return dx * dx + dy * dy;
    }
}
