/*
 * Turns Android touch events on a view into engine messages with y measured upward from the view
 * bottom, and lets callers attach hooks that see pointer-down events. on() creates and registers
 * the single service instance, which adds a UI message callback and a frame hook, then posts a
 * message that sets the filter and attaches this listener. With the LAST_MOVES filter, onTouch
 * only stores each pointer's newest move in touchStates, and the frame hook flushes them once per
 * frame through movesToMessages. Both methods that touch touchStates are synchronized because they
 * share it. off() posts a message that detaches the listener.
 */
package welritor.dev.EngineCore;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Touches implements View.OnTouchListener, Engine.EngineService {

    /**
     * Private codes posted via Engine.addUIMsg by on() and off() and handled in callback.
     */
    private static final int MSG_ON = 2001;
    private static final int MSG_OFF = 2002;

    public enum FilterType {
        ALL, LAST_MOVES, WITHOUT_MOVES
    }

    /**
     * Newest move of one pointer for LAST_MOVES; moved is set by a move and cleared by down, up or
     * a flush.
     */
    private static class TouchState {
        private boolean moved;
        private float x, y;
    }

    public interface TouchesHook {
        void run(int event, int pointerID, float x, float y);
    }

    public static final String TOUCHES_SERVICE_NAME = "touches";
    /**
     * Keyed by pointer ID; entries are never removed, so a reused ID reuses its old state.
     */
    private final SparseArray<TouchState> touchStates = new SparseArray<>();
    private FilterType filterType = FilterType.ALL;
    /**
     * Filled from the view-bottom UI message and used to flip y: with view_bottom 1920 and raw y
     * 100, the engine gets 1820. Stays 0 until that message arrives.
     */
    private int view_bottom;
    private List<TouchesHook> touchesHooks;

    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;

            switch (msg.what) {
                // view size message; arg1 holds the bottom of the view
                case Engine.UI_MSG_VIEW_BOTTOM:
                    view_bottom = msg.arg1;
                    // Reports false so the size message is not treated as claimed by this
                    // callback.
                    result = false;
                    break;

                case MSG_ON:
                    // arg1 holds the ordinal sent by on(), so LAST_MOVES (ordinal 1) maps back to
                    // values()[1].
                    filterType = FilterType.values()[msg.arg1];
                    Engine.getView().setOnTouchListener(Touches.this);
                    break;

                case MSG_OFF:
                    Engine.getView().setOnTouchListener(null);
                    break;

                default:
                    result = false;
            }

            return result;
        }
    };

    /**
     * Frame hook that flushes the stored moves for the last moves filter only at the start of a
     * frame; other calls do nothing.
     */
    private final Engine.EngineHook frameHook = new Engine.EngineHook() {

        @Override
        public void Run(int where) {
            if (where == Engine.FRAME_HK_BEGIN) {
                movesToMessages();
            }
        }
    };

    /**
     * Reached only from on() when no service is registered under the name, so on() registers at
     * most one instance.
     */
    private Touches() {
        touchesHooks = new ArrayList<>();
        Engine.addService(TOUCHES_SERVICE_NAME, this);
        Engine.addUIMsgCallback(callback);
        Engine.addFrameHook(frameHook);
    }

    /**
     * turn the touch events on
     *
     * @param filterType set filter of moves events
     */
    public static void on(FilterType filterType) {
        if (Engine.getService(TOUCHES_SERVICE_NAME) == null) {
            new Touches();
        }

        // Posted even when the service already exists, so calling on() again changes the filter.
        Engine.addUIMsg(MSG_ON, filterType.ordinal());
    }

    /**
     * turn the touch events off
     */
    public static void off() {
        Engine.addUIMsg(MSG_OFF);
    }

    /**
     * push last moves to engine thread
     */
    public synchronized void movesToMessages() {
        int pointerID;
        TouchState touchState;
        int cnt = touchStates.size();

        for (int i = 0; i < cnt; i++) {
            pointerID = touchStates.keyAt(i);
            touchState = touchStates.valueAt(i);

            // Only pointers moved since the last flush send a message, so many moves between two
            // frames collapse into one at the newest position.
            if (touchState.moved) {
                Engine.addMsg(Engine.GlMsgType.ON_TOUCH_MOVE, pointerID, touchState.x, touchState.y);
                touchState.moved = false;
            }
        }
    }

    /**
     * Set touch state for the last moves filter
     */
    private synchronized void apply(int action, int pointerID, float x, float y) {
        TouchState touchState = touchStates.get(pointerID);

        if (touchState == null) {
            touchState = new TouchState();
            touchStates.put(pointerID, touchState);
        }

        // DOWN and UP clear moved; since onTouch queues the up message first, a stored move not
        // yet flushed is dropped rather than sent after the lift.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                touchState.moved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                touchState.moved = true;
                touchState.x = x;
                touchState.y = y;
                break;
        }
    }

    @Override
    public void dispose() {
        Engine.getView().setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The masked action drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match
        // their cases here.
        int action = event.getActionMasked();
        int pointerIndex;
        boolean result = true;
        int pointerID;
        float x, y;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerIndex = event.getActionIndex();
                pointerID = event.getPointerId(pointerIndex);
                x = event.getX(pointerIndex);
                y = view_bottom - event.getY(pointerIndex);

                // Hooks run only for down events, before the down message is queued.
                runTouchesHooks(action, pointerID, x, y);
                Engine.addMsg(Engine.GlMsgType.ON_TOUCH_DOWN, pointerID, x, y);

                if (filterType == FilterType.LAST_MOVES) {
                    apply(MotionEvent.ACTION_DOWN, pointerID, x, y);
                }
                break;


            case MotionEvent.ACTION_MOVE:
                // WITHOUT_MOVES has no case, so moves are discarded entirely under that filter.
                switch (filterType) {
                    case ALL:
                        int pointerCount = event.getPointerCount();
                        for (pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
                            Engine.addMsg(Engine.GlMsgType.ON_TOUCH_MOVE,
                                    event.getPointerId(pointerIndex),
                                    event.getX(pointerIndex),
                                    view_bottom - event.getY(pointerIndex));
                        }
                        break;

                    case LAST_MOVES:
                        int cnt = event.getPointerCount();
                        for (pointerIndex = 0; pointerIndex < cnt; pointerIndex++) {
                            pointerID = event.getPointerId(pointerIndex);
                            x = event.getX(pointerIndex);
                            y = view_bottom - event.getY(pointerIndex);
                            apply(MotionEvent.ACTION_MOVE, pointerID, x, y);
                        }
                        break;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                pointerIndex = event.getActionIndex();
                pointerID = event.getPointerId(pointerIndex);
                x = event.getX(pointerIndex);
                y = view_bottom - event.getY(pointerIndex);
                Engine.addMsg(Engine.GlMsgType.ON_TOUCH_UP, pointerID, x, y);

                if (filterType == FilterType.LAST_MOVES) {
                    apply(MotionEvent.ACTION_UP, pointerID, x, y);
                }
                break;


            default:
                result = true;
        }

        // Every path leaves result true, so the listener consumes every event it receives.
        return result;
    }

    /**
     * Throws unless on() has created the service; hooks live on that registered instance.
     */
    public static void addTouchesHook(TouchesHook touchesHook) {
        Touches touches = (Touches) Engine.getService(TOUCHES_SERVICE_NAME);
        if (touches == null) {
            throw new RuntimeException("Touches did not on");
        }

        touches.touchesHooks.add(touchesHook);
    }

    /**
     * Same precondition as addTouchesHook: on() must have run first.
     */
    public static void clearTouchesHooks() {
        Touches touches = (Touches) Engine.getService(TOUCHES_SERVICE_NAME);
        if (touches == null) {
            throw new RuntimeException("Touches did not on");
        }

        touches.touchesHooks.clear();
    }

    private void runTouchesHooks(int event, int pointerID, float x, float y) {
        int cnt = touchesHooks.size();

        for (int i = 0; i < cnt; i++) {
            touchesHooks.get(i).run(event, pointerID, x, y);
        }
    }
}
