package welritor.dev.EngineCore;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShapeTest extends EngineCase {
    private ExtendedSprite sprite(float x, float y, float angle, float scale, Shape shape) {
        // A box of half width 0.25 and half height 0.125 before scaling.
        ExtendedSprite sprite = new ExtendedSprite(new RGroup(new Group(), 1), new Area(0, 0, 1, 1),
                x, y, 0.25f, 0.125f, angle, scale, 0);
        sprite.shape = shape;
        return sprite;
    }

    private static String hits(ExtendedSprite sprite, float... points) {
        StringBuilder hits = new StringBuilder();
        for (int i = 0; i < points.length; i += 2) {
            // One mark per x, y pair: x for a hit, a dot for a miss.
            hits.append(sprite.isMe(new Vec2(points[i], points[i + 1])) ? 'x' : '.');
        }
        return hits.toString();
    }

    @Test
    public void hitsUndoPositionAndRotationThenAskTheShapeWithEdgesInside() {
        start(() -> new Recording("screen"));
        // the box scaled by 2: x within 0.5, y within 0.25 of (1, 1)
        assertEquals("xx..", hits(sprite(1, 1, 0, 2, null), 1.5f, 1.25f, 0.5f, 0.75f, 1.515625f, 1, 1, 1.265625f));
        // turned a quarter: the long side now stands upright
        assertEquals("x.", hits(sprite(0, 0, 90, 1, null), 0, 0.1875f, 0.1875f, 0));
        // circle of radius 0.25; a scale of 2 doubles its centre and radius
        assertEquals("xx.", hits(sprite(1, 1, 0, 1, new ShapeCircle(0, 0, 0.25f)),
                1.125f, 1, 1.25f, 1, 1.25f, 1.015625f));
        // Centre 0.25 doubles to 0.5 and the radius to 0.5, so x from 0 to 1 hits and 1.015625
        // misses.
        assertEquals("xx.", hits(sprite(0, 0, 0, 2, new ShapeCircle(0.25f, 0, 0.25f)), 1, 0, 0, 0, 1.015625f, 0));
        // the upper half of a ring between 0.125 and 0.25, scaled the same way
        assertEquals("xx...", hits(sprite(0, 0, 0, 1, new ShapeHalfRing(0, 0, 0.125f, 0.25f)),
                0, 0.1875f, 0.25f, 0, 0, -0.1875f, 0, 0.0625f, 0, 0.265625f));
        // Centre y 0.25 doubles to 0.5 and the radii to 0.25 and 0.5: 0,1 is 0.5 away and hits,
        // 0,0.625 is only 0.125 away and misses.
        assertEquals("xx..", hits(sprite(0, 0, 0, 2, new ShapeHalfRing(0, 0.25f, 0.125f, 0.25f)),
                0, 1, 0.5f, 0.5f, 0, 0.625f, 0.375f, 0.4375f));
        // rectangle from left, top, right, bottom, scaled by the sprite's scale
        ShapeRectangle rectangle = new ShapeRectangle(-0.125f, 0.25f, 0.125f, -0.25f);
        // Edge points such as 0.125,0.25 and 0,-0.25 hit; 0.140625 lies just outside.
        assertEquals("x.x", hits(sprite(0, 0, 0, 1, rectangle), 0.125f, 0.25f, 0.140625f, 0, 0, -0.25f));
        assertEquals("x.", hits(sprite(0, 0, 0, 2, rectangle), 0.25f, 0.5f, 0.265625f, 0));
        // triangles of either winding, whatever the scale
        float[] points = {0.25f, 0.25f, 0.5f, 0.5f, 0.625f, 0.625f};
        // The scale of 3 has no effect: 0.5,0.5 lies on the edge x + y = 1 and hits, while
        // 0.625,0.625 misses.
        assertEquals("xx.", hits(sprite(0, 0, 0, 3, new ShapeTriangle(0, 0, 1, 0, 0, 1)), points));
        assertEquals("xx.", hits(sprite(0, 0, 0, 3, new ShapeTriangle(0, 0, 0, 1, 1, 0)), points));
        // a list hits where any member does
        ShapeList list = new ShapeList();
        list.add(new ShapeCircle(1, 0, 0.125f));
        list.add(rectangle);
        // 1,0.0625 lies in the circle and 0,0 in the rectangle; 0.5,0 is in neither.
        assertEquals("xx.", hits(sprite(0, 0, 0, 1, list), 1, 0.0625f, 0, 0, 0.5f, 0));
    }
}
