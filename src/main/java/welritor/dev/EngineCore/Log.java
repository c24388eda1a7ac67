/*
 * Android log helpers. The tag holds a short thread code plus the caller's simple class name, and
 * the message holds the caller's method name plus an optional description.
 */
package welritor.dev.EngineCore;

public class Log {
	
	public static final boolean LOG_MUSIC = true;
	
	private static String getThreadCode () {
	
		String threadName = Thread.currentThread().getName();
		// Switches on the first byte and then compares the full name: "main" becomes "UI" and
		// "LoadHandler" becomes "TX". Any name starting with 'G' becomes "GL:" plus the FPS frame
		// count.
		switch (threadName.getBytes()[0]) {
		case 'm':
			if ("main".equals(threadName))
				threadName = "UI";
			break;
		case 'L':
			if ("LoadHandler".equals(threadName))
				threadName = "TX";
			break;
		case 'G':
			threadName = "GL:" + FPS.getFrames();
			break;
		}
		return threadName;
	}
	
	private static String[] getCaller () {
		
		StackTraceElement ste[] = Thread.currentThread().getStackTrace();
		String res[] = new String[2];
		// Index 4 is taken to be the code that called d or e. That only holds while getCaller is
		// called directly from those methods; an extra wrapper layer would shift it by one.
		if (ste.length > 4) {
			res[0] = ste[4].getClassName();
			res[1] = ste[4].getMethodName();
			// Strips the package so that, for example, "a.b.Foo" becomes "Foo".
			int dot = res[0].lastIndexOf('.');
			if (dot != -1)
				res[0] = res[0].substring(dot + 1);
		} else {
			res[0] = "-";
			res[1] = "-";
		}
		return res;
	}
	
	public static void d () {
		String res[] = getCaller();
		android.util.Log.d(getThreadCode() + ":" + res[0], res[1]);
	}
	public static void d (String desc) {
		String res[] = getCaller();
		android.util.Log.d(getThreadCode() + ":"
		+ res[0], res[1] + ":" + desc);
	}
	public static void d (int desc) {
		String res[] = getCaller();
		android.util.Log.d(getThreadCode() + ":"
		+ res[0], res[1] + ":" + desc);
	}
	
	public static void e () {
		String res[] = getCaller();
		android.util.Log.e(getThreadCode() + ":" + res[0], res[1]);
	}
	public static void e (String desc) {
		String res[] = getCaller();
		android.util.Log.e(getThreadCode() + ":"
		+ res[0], res[1] + ":" + desc);
	}
	public static void e (int desc) {
		String res[] = getCaller();
		android.util.Log.e(getThreadCode() + ":"
		+ res[0], res[1] + ":" + desc);
	}
	
}
