/*
 * Contract for testing whether a touch point lies within a shape.
 */
package welritor.dev.EngineCore;

public interface Shape {
    boolean isMe(Vec2 touch, float renderScale);
}
