// Stand-in for the browser's Java plug-in (or the JDK's old appletviewer): reads a page's <applet> and
// <param> tags, gives the applet its stub and context, shows it in a window and starts it.
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class AppletViewer extends HTMLEditorKit.ParserCallback implements AppletStub, AppletContext
{
	public final URL page;
	public String status, document;
	Map<String, String> applet = new HashMap<>(), params = new HashMap<>();

	AppletViewer(URL page)
	{
		this.page = page;
	}

	public static Applet open(URL page) throws Exception
	{
		AppletViewer viewer = new AppletViewer(page);
		new ParserDelegator().parse(new InputStreamReader(page.openStream(), "UTF-8"), viewer, true);
		String code = viewer.applet.get("code").replaceAll("\\.class$", "");
		Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(viewer);
		applet.setPreferredSize(new Dimension(Integer.parseInt(viewer.applet.get("width")), Integer.parseInt(viewer.applet.get("height"))));
		Frame frame = new Frame(page.toString());
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}

	public static void main(String[] args) throws Exception
	{
		URL page = args[0].startsWith("http") ? new URL(args[0]) : new File(args[0]).toURI().toURL();
		Applet applet = open(page);
		((Frame) applet.getParent()).addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
	}

	public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos)
	{
		handleSimpleTag(tag, attributes, pos);
	}

	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos)
	{
		if (tag == HTML.Tag.APPLET)
			for (Enumeration<?> names = attributes.getAttributeNames(); names.hasMoreElements(); ) {
				Object name = names.nextElement();
				applet.put(name.toString().toLowerCase(), attributes.getAttribute(name).toString());
			}
		if (tag == HTML.Tag.PARAM)
			params.put(attributes.getAttribute(HTML.Attribute.NAME).toString().toLowerCase(), (String) attributes.getAttribute(HTML.Attribute.VALUE));
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return page; }
	public URL getCodeBase() { try { return new URL(page, "."); } catch (Exception e) { return page; } }
	public String getParameter(String name) { return params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }
	/**
	 * The requested size is ignored in this stub, unlike the JDK's appletviewer, which resizes the
	 * applet's window.
	 */
	public void appletResize(int width, int height) { }

	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	/**
	 * The text is printed and kept rather than shown on a browser status bar.
	 */
	public void showStatus(String text) { System.out.println("status: " + (status = text)); }
	public void showDocument(URL url) { showDocument(url, null); }
	public void showDocument(URL url, String target) { System.out.println("showDocument: " + (document = url + " " + target)); }
	/**
	 * This stub returns null for every URL, where appletviewer and the browser plug-in give a
	 * playable clip.
	 */
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
