/*
 * Composite hit area that matches when any contained shape does, checking in insertion order and
 * stopping at the first hit; an empty list matches nothing.
 */
package welritor.dev.EngineCore;

import java.util.ArrayList;
import java.util.List;

public class ShapeList implements Shape {
    private List<Shape> shapes = new ArrayList<>();

    public Shape add(Shape shape) {
        shapes.add(shape);
        return shape;
    }

    @Override
    public boolean isMe(Vec2 touch, float renderScale) {
        final int cnt = shapes.size();
        for (int i = 0; i < cnt; i++)
            if (shapes.get(i).isMe(touch, renderScale))
                return true;
        return false;
    }
}
