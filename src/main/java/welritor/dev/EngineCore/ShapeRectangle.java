/*
 * Axis-aligned hit rectangle built from left, top, right, bottom; touches on the edges count. If
 * top is below bottom, no touch can match.
 */
package welritor.dev.EngineCore;

public class ShapeRectangle implements Shape {
    private final Vec2 leftBottom,  rightTop;

    public ShapeRectangle(float left, float top, float right, float bottom) {
        this.leftBottom = new Vec2(left, bottom);
        this.rightTop = new Vec2(right, top);
    }

    @Override
    public boolean isMe(Vec2 touch, float renderScale) {
        return (touch.x >= leftBottom.x * renderScale)
                && (touch.x <= rightTop.x * renderScale)
                && (touch.y >= leftBottom.y * renderScale)
                && (touch.y <= rightTop.y * renderScale);
    }
}
