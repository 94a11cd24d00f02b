// Stand-in for the applet maker's hit-log client (an ad service that is not rebuilt here):
// it keeps the id, counts incrCount() calls and prints one line on start() and one on stop().
package julynet.ad.netscape;

import java.applet.Applet;

public class logClient
{
	public String id;
	public int count;

	public logClient(Applet applet, String id, String kind)
	{
		this.id = id;
	}

	public void start()
	{
		System.out.println("logClient " + id + ": start");
	}

	public void stop()
	{
		System.out.println("logClient " + id + ": stop, " + count + " hits");
	}

	public void incrCount()
	{
		count++;
	}
}
