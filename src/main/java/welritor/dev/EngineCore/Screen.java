/*
 * Per-frame screen contract of update, render and message handling; NullScreen does nothing and
 * handles no message.
 */
package welritor.dev.EngineCore;

public interface Screen extends Engine.GlMsgHandler {
    void render(float deltaTime);
    void update(float deltaTime);

    class NullScreen implements Screen {

        @Override
        public boolean handleMsg(Engine.GlMsg msg) {
            return false;
        }

        @Override
        public void update(float deltaTime) {

        }

        @Override
        public void render(float deltaTime) {

        }
    }
}
