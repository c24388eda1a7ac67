package welritor.dev.EngineCore;

public class ShapeCircle implements Shape {
    private final float radius;
    private final Vec2 pos;

    public ShapeCircle(float x, float y, float radius) {
        this.radius = radius;
        this.pos = new Vec2(x, y);
    }

    @Override
    public boolean isMe(Vec2 touch, float renderScale) {
        // Compares squared distances to skip a square root; centre and radius are scaled by
        // renderScale, as the rectangle's corners are.
        return touch.distSquared(pos.x * renderScale, pos.y * renderScale)
                <= radius * radius * renderScale * renderScale;
    }
}
