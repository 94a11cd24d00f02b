/*
 * Runs the panorama applet end to end. Each test writes an HTML page of <param> tags into
 * target/pages, opens it through AppletViewer in a real Frame, and waits until the picture is
 * loaded and drawn. It then presses toolbar buttons and calls mouse and key handlers on the AWT
 * event thread, and reads private fields by reflection. Every picture's pixels encode their own
 * coordinates, so a value read from the warped buffer tells which source column and row landed
 * there. The field applet holds the applet opened last, which close() stops and disposes after
 * each test.
 */
package f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import appletviewer.AppletViewer;
import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;
import julynet.ad.netscape.logClient;
import netscape.javascript.JSObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class JobsTest
{
	/**
	 * Relative to the working directory; the generated pictures and pages are written here and the
	 * pages load their pictures from beside themselves.
	 */
	static final File DIR = new File("target/pages");
	// Hotspots 0-3 lie in view when panX is 60, hotspot 4 out of it; the yacht (sprite 4) too.
	static final String PAGE = "image=pano.png;target=main;"
			+ "pano.png.menux0=0;pano.png.menuy0=150;pano.png.menuname0=Garden;pano.png.menulink0=http://www.example.com/garden.html;"
			+ "pano.png.menux1=40;pano.png.menuy1=150;pano.png.menuname1=Next;pano.png.menulink1=pano:room2.png;pano.png.menudistortion1=0.5;"
			+ "pano.png.menux2=80;pano.png.menuy2=150;pano.png.menuname2=Music;pano.png.menulink2=script:document:player:play:1;"
			+ "pano.png.menux3=120;pano.png.menuy3=150;pano.png.menuname3=About;pano.png.menulink3=info:About;"
			+ "pano.png.menux4=400;pano.png.menuy4=150;pano.png.menuname4=Far;pano.png.menulink4=info:Far;"
			+ "pano.png.spritefile0=bird.png;pano.png.spritex0=30;pano.png.spritey0=100;pano.png.spritespeedx0=3;"
			+ "pano.png.spritefile1=bird.png;pano.png.spritex1=150;pano.png.spritey1=120;pano.png.spritespeedx1=-2;pano.png.spritespeedy1=1;"
			+ "pano.png.spritefile2=bird.png;pano.png.spritex2=300;pano.png.spritey2=140;pano.png.spritespeedx2=4;"
			+ "pano.png.spritefile3=bird.png;pano.png.spritex3=450;pano.png.spritey3=160;pano.png.spritespeedx3=2;pano.png.spritespeedy3=-1;"
			+ "pano.png.spritefile4=yacht.png;pano.png.spritex4=100;pano.png.spritey4=200;pano.png.spritespeedx4=1;"
			+ "pano.png.spritelink4=url:http://www.example.com/yacht.html;"
			+ "room2.png.menux0=200;room2.png.menuy0=150;room2.png.menuname0=Back;room2.png.menulink0=pano:pano.png;"
			+ "room2.png.menudistortion0=0.927;room2.png.spritefile0=bird.png;room2.png.spritex0=50;room2.png.spritey0=50";
	/**
	 * Set by open(), so close() can dispose the frame of whichever applet a test opened last.
	 */
	jpanorama applet;

	@BeforeClass
	public static void pictures() throws Exception
	{
		// Created before any picture is written, since the PNGs and pages go straight into it.
		DIR.mkdirs();
		// The 600-pixel width is what the (… + 600) % 600 wraparound arithmetic in the tests
		// assumes.
		picture("pano.png", 600, 300);
		picture("room2.png", 400, 300);
		picture("bird.png", 10, 10);
		picture("yacht.png", 20, 10);
	}

	// Each pixel tells its place: x * 512 + y
	static void picture(String name, int width, int height) throws Exception
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, x * 512 + y);
		ImageIO.write(image, "png", new File(DIR, name));
	}

	static URL page(String name, String params) throws Exception
	{
		// The viewer reads width and height here as the applet's preferred size, so views in these
		// tests are 300 pixels wide with centre column 150.
		StringBuilder html = new StringBuilder("<html><body><applet code=\"f.jpanorama.class\" width=\"300\" height=\"200\">\n");
		for (String param : params.split(";")) {
			// The limit of 2 splits only at the first '='. Because the list is cut at ';', no
			// value can hold a ';', and each ';' starts a new parameter.
			String[] pair = param.split("=", 2);
			html.append("<param name=\"" + pair[0] + "\" value=\"" + pair[1] + "\">\n");
		}
		File file = new File(DIR, name);
		Files.writeString(file.toPath(), html + "</applet></body></html>");
		return file.toURI().toURL();
	}

	jpanorama open(URL page) throws Exception
	{
		applet = (jpanorama) AppletViewer.open(page);
		return applet;
	}

	jpanorama ready(String params) throws Exception
	{
		// Every call overwrites the same page.html.
		jpanorama a = open(page("page.html", params));
		// Loaded means the image width is known and the canvas holds a drawn image; this can take
		// up to the 15 s of waitFor.
		waitFor(() -> a.imageWidth > 0 && a.canvas.image != null);
		return a;
	}

	@After
	public void close()
	{
		// stop() is called only while an animator thread is set; the frame is disposed in every
		// case.
		if (applet.animator != null)
			applet.stop();
		((Frame) applet.getParent()).dispose();
	}

	static Field field(Object object, String name) throws Exception
	{
		// Looks only at fields declared on the object's own runtime class, which also works for an
		// applet loaded by another class loader.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object get(Object object, String name) throws Exception
	{
		return field(object, name).get(object);
	}

	static int panX(jpanorama a) throws Exception
	{
		return (int) get(a, "panX");
	}

	static int pixel(jpanorama a, int x, int y) throws Exception
	{
		// warpPixels is row-major with viewWidth as stride; the mask drops alpha, so >> 9 gives
		// the source column and & 511 the source row.
		return ((int[]) get(a, "warpPixels"))[x + y * a.viewWidth] & 0xFFFFFF;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// The condition is checked before each 20 ms sleep, so one already true returns at once;
		// after 15 s the test fails with "timed out".
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	static void on(Runnable handler) throws Exception
	{
		// invokeAndWait returns only after the handler has run on the event thread, so the asserts
		// that follow see its effects.
		EventQueue.invokeAndWait(handler);
	}

	static void press(jpanorama a, int button) throws Exception
	{
		// Buttons are 24 pixels apart, so x = 24 * button + 1 hits the first column inside a
		// button: button 6 is pressed at x 145, y 5.
		on(() -> a.controls.mouseDown(null, 24 * button + 1, 5));
	}

	static String document(jpanorama a)
	{
		// The applet context is the AppletViewer itself, whose document and status keep the last
		// showDocument and showStatus text.
		return ((AppletViewer) a.getAppletContext()).document;
	}

	static String status(jpanorama a)
	{
		return ((AppletViewer) a.getAppletContext()).status;
	}

	// Pauses, turns the view to panX 60 and shows the hotspots
	static void targets(jpanorama a) throws Exception
	{
		// Button 6 pauses the turning. The sleep lets a warp already running finish before panX is
		// set, and button 4 shows the hotspots. The wait ends once the last hotspot's x is no
		// longer -100.
		press(a, 6);
		Thread.sleep(300);
		field(a, "panX").set(a, 60);
		press(a, 4);
		waitFor(() -> ((Menu) a.menus.lastElement()).x != -100);
	}

	// The view stays where it is
	static void steady(jpanorama a) throws Exception
	{
		// 300 ms to settle, then panX must be unchanged over the next 500 ms.
		Thread.sleep(300);
		int x = panX(a);
		Thread.sleep(500);
		assertEquals(x, panX(a));
	}

	static void click(jpanorama a, int hotspot) throws Exception
	{
		Menu menu = (Menu) a.menus.elementAt(hotspot);
		// Hotspot positions are in view coordinates, while mouseDown takes applet coordinates,
		// hence the added offsetY.
		on(() -> a.mouseDown(null, menu.x + menu.halfWidth, menu.y + a.offsetY + menu.halfHeight));
	}

	@Test
	public void startLoadsWarpsAndDrawsTheImage() throws Exception
	{
		jpanorama a = ready("image=pano.png");
		assertNotNull(get(a.canvas, "loadingImage"));
		assertEquals(0.927, a.distortion, 0);
		assertEquals(300, a.imageHeight);
		assertNull(a.logger);
		press(a, 6);
		// The centre column of the 300-wide view shows source column panX once a warp for the
		// current panX is in warpPixels.
		waitFor(() -> pixel(a, 150, 150) >> 9 == panX(a));
		// drawn: the canvas shows this frame or, while newPixels() waits for a repaint, the one before it
		int drawn = (((BufferedImage) a.offImage).getRGB(150, 150 + a.offsetY) & 0xFFFFFF) >> 9;
		// The +600 handles wraparound: panX 1 with drawn 599 gives a lag of 2.
		assertTrue((panX(a) - drawn + 600) % 600 <= 2);
		assertSame(a.offImage, a.canvas.image);
	}

	@Test
	public void turnsByItselfAndTheAnimateButtonPausesAndResumes() throws Exception
	{
		jpanorama a = ready("image=pano.png");
		int start = panX(a);
		waitFor(() -> panX(a) != start);
		press(a, 6);
		steady(a);
		int paused = panX(a);
		press(a, 6);
		waitFor(() -> panX(a) != paused);
	}

	@Test
	public void dragTurnsAndMovesUpAndDown() throws Exception
	{
		jpanorama a = ready("image=pano.png");
		on(() -> a.mouseDown(null, 150, 100));
		int start = panX(a);
		// Dragging to the press point itself already gives -50. Dragging up to y 0 gives 0, and
		// down to y 400 stops at -100, so the asserted offsets stay within -100..0.
		on(() -> a.mouseDrag(null, 150, 100));
		assertEquals(-50, a.offsetY);
		on(() -> a.mouseDrag(null, 170, 0));
		// Taken modulo 600 for wraparound; a value in 1..299 means a turn of less than half the
		// picture.
		int turned = (panX(a) - start + 600) % 600;
		assertTrue(turned > 0 && turned < 300);
		assertEquals(0, a.offsetY);
		on(() -> a.mouseDrag(null, 170, 400));
		assertEquals(-100, a.offsetY);
		on(() -> a.mouseUp(null, 170, 400));
		steady(a);
	}

	@Test
	public void zoomsWithTheButtonsAndTheArrowKeys() throws Exception
	{
		jpanorama a = ready("image=pano.png");
		on(() -> a.keyDown(null, Event.UP));
		on(() -> a.keyDown(null, Event.UP));
		assertEquals(3, a.zoomW);
		on(() -> a.keyDown(null, Event.DOWN));
		assertEquals(0, a.zoomW);

		// Button 2 selects zooming in, and holding the mouse keeps zooming until zoomW passes 10.
		// Button 1 then zooms out.
		press(a, 2);
		on(() -> a.mouseDown(null, 150, 100));
		assertEquals("Zoom in", status(a));
		waitFor(() -> a.zoomW > 10);
		on(() -> a.mouseUp(null, 150, 100));
		press(a, 1);
		on(() -> a.mouseDown(null, 150, 100));
		waitFor(() -> a.zoomW == 0 && a.zoomH == 0 && "Zoom out".equals(status(a)));
		// The pause checks that zooming out stays at 0 once reached rather than going below.
		Thread.sleep(300);
		assertEquals(0, a.zoomW);
		on(() -> a.mouseUp(null, 150, 100));
		// With button 3 selected, a press starts no zooming and leaves zoomW at 0.
		press(a, 3);
		on(() -> a.mouseDown(null, 150, 100));
		assertFalse(a.zooming);
		assertEquals(0, a.zoomW);
	}

	@Test
	public void toolbarExpandsAndCollapsesAndAudioDoesNothing() throws Exception
	{
		jpanorama a = ready("image=pano.png");
		press(a, 0);
		// 192 = 8 buttons × 24 pixels; collapsed, only button 0's 24 pixels remain.
		assertEquals(192, a.controls.getWidth());
		boolean[] states = a.controls.buttonStates.clone();
		press(a, 5);
		// Button 5 leaves every button state as it was.
		assertTrue(Arrays.equals(states, a.controls.buttonStates));
		press(a, 0);
		assertEquals(24, a.controls.getWidth());

		// A host whose resource streams tell one byte available, as one still arriving over the network does
		URLClassLoader host = new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, ClassLoader.getPlatformClassLoader()) {
			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int available() { return 1; }
				};
			}
		};
		// AppletViewer is loaded through host, so its Class.forName loads the applet through host
		// too. The applet's classes differ from the test's, which is why reflection and the Applet
		// type are used here.
		Applet b = (Applet) host.loadClass("appletviewer.AppletViewer").getMethod("open", URL.class).invoke(null, page("page.html", "image=pano.png"));
		try {
			// Button image 13, icon 5 and the loading image must all arrive although every stream
			// reports only one byte available.
			assertNotNull(((Image[]) get(get(b, "controls"), "buttonImages"))[13]);
			assertNotNull(((Image[]) get(b, "icons"))[5]);
			assertNotNull(get(get(b, "canvas"), "loadingImage"));
		} finally {
			// b is not the field applet, so close() does not reach it; it is stopped and disposed
			// here, and the loader is closed.
			b.stop();
			((Frame) b.getParent()).dispose();
			host.close();
		}
	}

	@Test
	public void hotspotsInViewAreMarkedOnTheirPointAndShowTheirName() throws Exception
	{
		jpanorama a = ready(PAGE);
		targets(a);
		for (int i = 0; i < 4; i++) {
			Menu menu = (Menu) a.menus.elementAt(i);
			// Every hotspot has menuy 150, so its centre in the warped view must show source pixel
			// (menux, 150).
			assertEquals(menu.bounds.x * 512 + 150, pixel(a, menu.x + menu.halfWidth, menu.y + menu.halfHeight));
		}
		Menu far = (Menu) a.menus.elementAt(4);
		// Hotspot 4 at x 400 lies outside the view turned to 60 and is given -1, -1.
		assertEquals(-1, far.x);
		assertEquals(-1, far.y);
		Menu menu = (Menu) a.menus.elementAt(0);
		// Unlike the clicks, mouseMove only sets the status text.
		on(() -> a.mouseMove(null, menu.x + menu.halfWidth, menu.y + a.offsetY + menu.halfHeight));
		assertEquals("Hotspot: Garden", status(a));
	}

	@Test
	public void hotspotLinksOpenPagesCallScriptsAndLoadTheNextPanorama() throws Exception
	{
		jpanorama a = ready(PAGE);
		targets(a);
		click(a, 0);
		// The page's target parameter is passed to showDocument; with target null the link opens
		// in _self.
		assertEquals("http://www.example.com/garden.html main", document(a));
		a.target = null;
		click(a, 0);
		assertEquals("http://www.example.com/garden.html _self", document(a));
		click(a, 2);
		// The link script:document:player:play:1 becomes a call of jpanorama with arguments
		// document.player, play and 1 on the page window.
		assertEquals("jpanorama(document.player, play, 1)", ((JSObject) a.jsWindow).lastCall);
		((AppletViewer) a.getAppletContext()).document = null;
		// document was reset to null just before, so its staying null shows an info: link opens no
		// page.
		click(a, 3);
		assertNull(document(a));
		// room2.png is 400 wide with one hotspot and one sprite. Its distortion is hotspot 1's
		// menudistortion1 of 0.5, not room2.png's own 0.927.
		click(a, 1);
		waitFor(() -> a.imageWidth == 400 && a.menus.size() == 1);
		assertEquals(0.5, a.distortion, 0);
		assertEquals(1, a.menus.size());
		assertEquals("Back", ((Menu) a.menus.elementAt(0)).label);
		assertEquals(1, a.spriteCount);
	}

	@Test
	public void spritesMoveAndAreDrawnWhereTheirPointIsInView() throws Exception
	{
		jpanorama a = ready(PAGE);
		// Sprites 0-3 use bird.png and become SmallBird; sprite 4 uses yacht.png and becomes
		// Yacht.
		assertEquals(5, a.spriteCount);
		for (int i = 0; i < 4; i++)
			assertEquals(SmallBird.class, a.sprites[i].getClass());
		assertEquals(Yacht.class, a.sprites[4].getClass());
		waitFor(() -> a.sprites[0].currentX != 30);
		AnimateObject yacht = stopAndLocateSprites(a);
		for (AnimateObject sprite : a.sprites) {
			// The source column is taken relative to panX 60 and wrapped into -300..299. For
			// currentX 450 this gives (450 - 60 + 900) % 600 - 300 = -210, outside the ±150 half
			// view, so that sprite must be invisible.
			int column = (sprite.currentX - 60 + 900) % 600 - 300;
			if (column < -150 || column >= 150)
				assertFalse(sprite.visible);
			if (sprite.visible)
				assertEquals(sprite.currentX * 512 + sprite.currentY, pixel(a, sprite.x, sprite.y));
		}
		on(() -> a.mouseDown(null, yacht.x, yacht.y + a.offsetY));
		assertEquals("http://www.example.com/yacht.html main", document(a));
	}

	// Stops the turning at panX 60 and warps once, which places the sprites; gives the yacht, in view
	static AnimateObject stopAndLocateSprites(jpanorama a) throws Exception
	{
		a.stop();
		field(a, "panX").set(a, 60);
		// The yacht starts at x 100 and moves 1 per step, so its column lies near 40 and within
		// the view.
		a.Warphing();
		assertTrue(a.sprites[4].visible);
		return a.sprites[4];
	}

	@Test
	public void aSpritesPanoLinkLoadsTheNextPanorama() throws Exception
	{
		// The replacement makes the yacht's link pano:room2.png and, after the new ';', adds a
		// separate spritedistortion4 parameter.
		jpanorama a = ready(PAGE.replace("url:http://www.example.com/yacht.html", "pano:room2.png;pano.png.spritedistortion4=0.5"));
		AnimateObject yacht = stopAndLocateSprites(a);
		on(() -> a.mouseDown(null, yacht.x, yacht.y + a.offsetY));
		waitFor(() -> a.imageWidth == 400 && a.menus.size() == 1);
		// 0.5 comes from the sprite's spritedistortion4, not room2.png's own setting.
		assertEquals(0.5, a.distortion, 0);
	}

	@Test
	public void infoButtonShowsTheMakersPage() throws Exception
	{
		jpanorama a = ready("image=pano.png");
		press(a, 7);
		// Button 7 opens its page in a new window, _blank.
		assertEquals("http://www.example.com/jpanorama/ _blank", document(a));
	}

	@Test
	public void servedPagesLogPressesAndLoadPicturesFromPath() throws Exception
	{
		List<String> asked = new Vector<>();
		// Pages ending in .html and files under /pics/ are served from DIR, and anything else gets
		// 404. A picture is therefore found only by way of the page's path parameter.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			asked.add(path);
			File file = new File(DIR, new File(path).getName());
			boolean served = (path.startsWith("/pics/") || path.endsWith(".html")) && file.exists();
			// -1 as the length means a response with no body.
			exchange.sendResponseHeaders(served ? 200 : 404, served ? file.length() : -1);
			if (served)
				Files.copy(file.toPath(), exchange.getResponseBody());
			exchange.close();
		});
		server.start();
		try {
			page("served.html", "image=pano.png;path=/pics");
			jpanorama a = open(new URL("http://localhost/served.html"));
			waitFor(() -> a.imageWidth > 0 && a.canvas.image != null);
			assertTrue(asked.contains("/pics/pano.png"));
			// Unlike the file page, whose logger stays null, a page served over http gets a
			// logger.
			logClient logger = a.logger;
			on(() -> a.mouseDown(null, 150, 100));
			on(() -> a.mouseDown(null, 150, 100));
			// Each of the two presses counts one hit.
			assertEquals(2, logger.count);
			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// Standard output is captured so the logger's stop line can be checked, and restored
			// in finally.
			System.setOut(new PrintStream(printed));
			try {
				a.stop();
			} finally {
				System.setOut(out);
			}
			assertNull(a.logger);
			assertTrue(printed.toString(), printed.toString().contains("2 hits"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void stopEndsTheTurningAndDestroyLetsGo() throws Exception
	{
		jpanorama a = ready("image=pano.png");
		Thread animator = a.animator;
		a.stop();
		// Checked right after stop(), so stop() returns only once the animator thread has ended.
		assertFalse(animator.isAlive());
		a.destroy();
		assertNull(a.canvas);
		assertNull(a.controls);
		assertNull(a.panoramaImage);
		assertNull(a.icons);
	}

	@Test
	public void badHotspotsEndTheListAndAPageWithoutImageStaysUp() throws Exception
	{
		jpanorama a = ready("image=pano.png;pano.png.menux0=10;pano.png.menuy0=10;pano.png.menuname0=A;pano.png.menulink0=info:A;"
				+ "pano.png.menux1=x;pano.png.menuy1=10;pano.png.menuname1=B;pano.png.menulink1=info:B;"
				+ "pano.png.menux2=30;pano.png.menuy2=10;pano.png.menuname2=C;pano.png.menulink2=info:C");
		// menux1 is not a number, so the list ends there: hotspot 2 is dropped although it is well
		// formed.
		assertEquals(1, a.menus.size());
		// Disposes a's frame now. open() then makes b the field applet, so @After closes b.
		close();
		jpanorama b = open(page("page.html", "distortion=0.5"));
		waitFor(() -> "Loading panorama...".equals(status(b)));
		assertNull(b.panoramaImage);
		// Without an image parameter the status stays at loading, no picture is set, and the
		// animator thread keeps running.
		assertTrue(b.animator.isAlive());
	}
}
