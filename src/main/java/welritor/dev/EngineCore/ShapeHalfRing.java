/*
 * Hit area shaped as half an annulus: a touch counts when its distance from the scaled centre lies
 * between the scaled inner and outer radii, both inclusive, and its y is at least the scaled
 * centre y.
 */
package welritor.dev.EngineCore;

public class ShapeHalfRing implements Shape {
    private final float smallRadius, bigRadius;
    private final Vec2 pos;

    public ShapeHalfRing(float x, float y, float smallRadius, float bigRadius) {
        this.bigRadius = bigRadius;
        this.smallRadius = smallRadius;
        this.pos = new Vec2(x, y);
    }

    @Override
    public boolean isMe(Vec2 touch, float renderScale) {
        // Compares squared distances; centre and radii are scaled by renderScale.
        float distSquared = touch.distSquared(pos.x * renderScale, pos.y * renderScale);
        return (distSquared >= smallRadius * smallRadius * renderScale * renderScale)
                && (distSquared <= bigRadius * bigRadius * renderScale * renderScale)
                && (touch.y >= pos.y * renderScale);
    }
}
