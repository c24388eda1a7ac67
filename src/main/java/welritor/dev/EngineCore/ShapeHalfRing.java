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
        // The value is a squared distance despite its name.
        float distance = touch.distSquared(pos);
        return (distance >= smallRadius * smallRadius * renderScale)
                && (distance <= bigRadius * bigRadius * renderScale)
                && (touch.y >= pos.y);
    }
}
