/*
 * Turns Android key events on the engine view into engine messages, and registers itself once as a
 * lazily created service. on and off only post UI messages; the callback registered with
 * Engine.addUIMsgCallback then sets the filter and attaches or detaches this listener. onKey posts
 * back and menu messages, and under ALL it also posts raw key-down and key-up codes.
 */
package welritor.dev.EngineCore;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

public class Keys implements View.OnKeyListener, Engine.EngineService {


	public final static String KEYS_SERVICE_NAME = "keys";

	private static final int MSG_ON = 1001;

	private static final int MSG_OFF = 1002;



	public enum FilterType {

		ALL,
		
		BACK_AND_MENU
	}



	private FilterType filterType = FilterType.ALL;



	/**
	 * Private so that on can create exactly one instance, guarded by the service lookup.
	 */
	private Keys () {
		Engine.addService(KEYS_SERVICE_NAME, this);
		Engine.addUIMsgCallback(callback);
	}
	
	private final Handler.Callback callback = new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_ON:					{
				// A Message carries ints, so the filter travels as its ordinal in arg1 and is
				// rebuilt here.
				filterType = Keys.FilterType.values()[msg.arg1];
				Engine.getView().setOnKeyListener(Keys.this);	break;
			} case MSG_OFF:					{
				Engine.getView().setOnKeyListener(null);		break;
			} default:														return false;
			}

			return true;
		}
	};



	public static void on (FilterType filterType) {

		if (Engine.getService(KEYS_SERVICE_NAME) == null)
			new Keys();
		Engine.addUIMsg(MSG_ON, filterType.ordinal());
	}
	
	public static void off () {
		Engine.addUIMsg(MSG_OFF);
	}



	@Override
	public void dispose() {

		Engine.getView().setOnKeyListener(null);
	}



	public boolean onKey (View v, int keyCode, KeyEvent event) {
		
		int action = event.getAction();
		switch (filterType) {
		case ALL:		{
			switch (action) {
			case KeyEvent.ACTION_DOWN:					{
				if (keyCode == KeyEvent.KEYCODE_BACK)
					Engine.addMsg(Engine.GlMsgType.ON_BACK_PRESSED);
				else if (keyCode == KeyEvent.KEYCODE_MENU)
					Engine.addMsg(Engine.GlMsgType.ON_MENU_PRESSED);
				Engine.addMsg(Engine.GlMsgType.ON_KEY_DOWN, keyCode);
			break;} case KeyEvent.ACTION_UP:			{
				Engine.addMsg(Engine.GlMsgType.ON_KEY_UP, keyCode);

														break;
			}
			}
		// Under this filter key-up events post nothing, and other keys post nothing on key-down
		// either.
		break; } case BACK_AND_MENU:	{
			switch (action) {
			case KeyEvent.ACTION_DOWN:							{
				if (keyCode == KeyEvent.KEYCODE_BACK)
					Engine.addMsg(Engine.GlMsgType.ON_BACK_PRESSED);
				else if (keyCode == KeyEvent.KEYCODE_MENU)
					Engine.addMsg(Engine.GlMsgType.ON_MENU_PRESSED);
			}
			}
			break;
		}
		}
		
		// Back and menu are consumed on both down and up under either filter, so the view does not
		// handle them further; every other key passes on.
		return (keyCode == KeyEvent.KEYCODE_MENU
		|| keyCode == KeyEvent.KEYCODE_BACK);
	}


}
