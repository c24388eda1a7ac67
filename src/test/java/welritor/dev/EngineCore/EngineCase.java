/*
 * Base for engine checks. Each test drives a GameActivity through AppDriver, runs its own setup on
 * the attached engine, and reads an events list that the Recording screen and its children append
 * to. start registers a GL message handler that runs any Runnable sent as a user event, which lets
 * onGl run code on the GL thread and wait for it. The activity is finished after each test.
 */
package welritor.dev.EngineCore;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.AppDriver;

/**
 * Runs the engine in a plain GameActivity through the stand-ins, with screens, groups and sprites
 * that record what reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineCase {
    protected AppDriver app = new AppDriver(GameActivity.class);
    /**
     * Synchronized because the GL thread appends while the test thread reads.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void finishActivity() {
        app.finish();
    }

    /** Attaches the engine, lets the test set it up, then resumes and shows the activity. */
    protected void start(Runnable setUp) {
        // create attaches the engine through GameActivity.onCreate, so the handler and the setup
        // come after it and before start.
        app.create();
        Engine.addGlMsgHandler(new Engine.GlMsgHandler() {
            @Override
            public boolean handleMsg(Engine.GlMsg msg) {
                // Only a Runnable sent as ON_USER_EVENT is run; true marks it handled, and false
                // leaves other messages unhandled by this handler.
                if (msg.type == Engine.GlMsgType.ON_USER_EVENT && msg.obj instanceof Runnable) {
                    ((Runnable) msg.obj).run();
                    return true;
                }
                return false;
            }
        });
        setUp.run();
        app.start();
    }

    /** Starts with screens from the supplier, made on the GL thread whenever the engine asks. */
    protected void start(final java.util.function.Supplier<Screen> screens) {
        start(new Runnable() {
            @Override
            public void run() {
                Engine.setScreenProvider(new Engine.ScreenProvider() {
                    @Override
                    public Screen getScreen(Engine.GlMsg msg, Engine.VBounds vBounds) {
                        // Ignores the message and bounds and makes a new screen on each request.
                        return screens.get();
                    }
                });
            }
        });
    }

    /** Runs the code on the GL thread between frames and waits for it. */
    protected void onGl(final Runnable code) {
        // The flag is set on the GL thread and read by the test thread, so it is atomic.
        final AtomicBoolean done = new AtomicBoolean();
        Engine.addMsg(Engine.GlMsgType.ON_USER_EVENT, new Runnable() {
            @Override
            public void run() {
                code.run();
                done.set(true);
            }
        });
        // Fails the test if the flag is not set within the wait.
        assertTrue(app.waitUntil(done::get, 5));
    }

    protected boolean eventually(java.util.function.BooleanSupplier condition) {
        return app.waitUntil(condition, 5);
    }

    /** A screen with a plain group and a sprite group holding one sprite, all recording. */
    protected class Recording extends RScreen {
        /**
         * Prefix for this screen's own events.
         */
        protected final String name;

        protected Recording(String name) {
            this.name = name;
            // The group, the sprite group and the sprite each record user and music events under
            // their own prefix, so a test can see which of them an event reached.
            Group group = new Group() {
                @Override
                protected void onUserEvent(Engine.GlMsg msg) {
                    events.add("group:user " + msg.code);
                }

                @Override
                protected void onMusicComplete(Music music) {
                    events.add("group:music");
                }
            };
            addChild(group);
            RGroup rgroup = new RGroup(this, 1) {
                @Override
                protected void onUserEvent(Engine.GlMsg msg) {
                    events.add("rgroup:user " + msg.code);
                }

                @Override
                protected void onMusicComplete(Music music) {
                    events.add("rgroup:music");
                }
            };
            // The sprite is kept nowhere here, yet AudioTest sees sprite:music, so rgroup holds
            // it.
            new Sprite(rgroup) {
                @Override
                protected void onUserEvent(Engine.GlMsg msg) {
                    events.add("sprite:user " + msg.code);
                }

                @Override
                protected void onMusicComplete(Music music) {
                    events.add("sprite:music");
                }
            };
        }

        @Override
        protected void onActivate() {
            events.add(name + ":activate");
        }

        @Override
        protected void setView(Engine.VBounds vBounds) {
            // super runs first, so the event is recorded only after the view is set.
            super.setView(vBounds);
            events.add(name + ":view");
        }

        @Override
        protected void doSave() {
            events.add(name + ":save");
        }

        @Override
        protected void onGlDispose() {
            // super runs first, so its disposal is done before the event is recorded.
            super.onGlDispose();
            events.add(name + ":gldispose");
        }

        @Override
        protected void onDispose() {
            events.add(name + ":dispose");
        }

        @Override
        protected void onUserEvent(Engine.GlMsg msg) {
            events.add(name + ":user " + msg.code);
        }

        @Override
        protected void onMusicComplete(Music music) {
            events.add(name + ":music");
        }
    }
}
