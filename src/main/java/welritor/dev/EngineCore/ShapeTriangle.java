/*
 * Triangular hit area whose three vertices can be set, moved or rotated in place, each returning
 * this for chaining.
 */
package welritor.dev.EngineCore;

public class ShapeTriangle implements Shape {
    private final Vec2 vertex1, vertex2, vertex3;

    /**
     * Stores the given Vec2 objects themselves, so rotate, move and set also change the caller's
     * vectors.
     */
    public ShapeTriangle(Vec2 vertex1, Vec2 vertex2, Vec2 vertex3) {
        this.vertex1 = vertex1;
        this.vertex2 = vertex2;
        this.vertex3 = vertex3;
    }

    public ShapeTriangle() {
        vertex1 = new Vec2();
        vertex2 = new Vec2();
        vertex3 = new Vec2();
    }

    public ShapeTriangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        vertex1 = new Vec2(x1,y1);
        vertex2 = new Vec2(x2,y2);
        vertex3 = new Vec2(x3, y3);
    }

    public ShapeTriangle rotate(float angle) {
        vertex1.rotate(angle); vertex2.rotate(angle); vertex3.rotate(angle);
        return this;
    }

    public ShapeTriangle move(float x, float y) {
        vertex1.add(x, y);
        vertex2.add(x, y);
        vertex3.add(x, y);
        return this;
    }

    public ShapeTriangle set(float x1, float y1, float x2, float y2, float x3, float y3) {
        vertex1.set(x1,y1);
        vertex2.set(x2,y2);
        vertex3.set(x3, y3);
        return this;
    }

    @Override
    public boolean isMe(Vec2 touch, float renderScale) {
        final float x0 = touch.x, y0 = touch.y;
        final float x1 = vertex1.x, y1 = vertex1.y;
        final float x2 = vertex2.x, y2 = vertex2.y;
        final float x3 = vertex3.x, y3 = vertex3.y;

        // the point is inside when it lies on the same side of all three edges
        final float a = (x1-x0)*(y2-y1) - (x2-x1)*(y1-y0);
        final float b = (x2-x0)*(y3-y2) - (x3-x2)*(y2-y0);
        final float c = (x3-x0)*(y1-y3) - (x1-x3)*(y3-y0);
        // Accepting all-positive or all-negative signs makes the test work for either vertex
        // order, and a zero (a touch on an edge) counts as inside. E.g. vertices (0,0), (2,0),
        // (0,2) with touch (0.5,0.5) give a=1, b=2, c=1, inside; touch (3,3) gives a=6, b=-8,
        // outside.
        return (a >= 0 && b >= 0 && c >= 0) || (a <= 0  && b <= 0 && c <= 0);
    }
}
