// Stand-in for the page's JavaScript window that a browser's Java plug-in handed to applets:
// call(name, args) prints name(arg, arg, ...) and keeps it as the last call.
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject
{
	public String lastCall;

	public static JSObject getWindow(Applet applet)
	{
		return new JSObject();
	}

	public Object call(String name, Object[] args)
	{
		String list = Arrays.toString(args);
		lastCall = name + "(" + list.substring(1, list.length() - 1) + ")";
		System.out.println(lastCall);
		// Always null here; the real call returns the script function's result.
		return null;
	}
}
