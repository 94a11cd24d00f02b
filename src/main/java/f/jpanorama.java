/*
 * Shows a cylindrical panorama in an applet. The panorama image is loaded, copied into a
 * column-major pixel array, and repeatedly resampled column by column into a screen buffer through
 * lookup tables that stretch the picture toward the left and right edges. A background thread
 * started in start() pans the view, steps the sprites, rebuilds the buffer in Warphing() and
 * composes the buffer, menu markers and sprites into an offscreen image handed to the canvas.
 * Mouse and key handlers change the shared pan, vertical offset, zoom and mode fields that the
 * thread reads; clicks on menus or sprites open pages, reload another panorama or call a page
 * script. init() (initmemory, then initialize) must run before start(), and initimage() then
 * builds the tables from the thread once the image has loaded.
 */
package f;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import julynet.ad.netscape.logClient;

import netscape.javascript.JSObject;

public class jpanorama extends Applet implements Runnable
{
	/**
	 * Identifier handed to the log client created in start(); like most literal text here it is
	 * stored XOR-encoded and decoded by decodeString when the instance is built.
	 */
	String logId = decodeString("\005-\025=(\035<\0312");
	ImgCanvas canvas;
	gui controls;
	boolean stateFlag = false;
	/**
	 * Per-screen-column tables filled by initTables and read by Warphing. colOffset is the offset
	 * from the view centre, colTop and colHeight are the first row and the row count drawn,
	 * colStart and colStep are the 16.16 fixed-point source start and per-row step, and colCos is
	 * the cosine behind both. initmemory allocates 1024 entries, so the view can be at most 1024
	 * pixels wide.
	 */
	private int[] colOffset;
	private int[] colTop;
	private int[] colHeight;
	private int[] colStart;
	private int[] colStep;
	private double[] colCos;
	/**
	 * Row offset added to both the source base and the start position of every column in Warphing.
	 */
	private int rowShift;
	/**
	 * Horizontal pan position in panorama pixels; animatePicture keeps it within 0..imageWidth and
	 * Warphing adds it to each column offset.
	 */
	private int panX;
	/**
	 * Size of the warp buffer; initimage enlarges viewHeight by twice verticalMargin so that it
	 * matches the panorama height.
	 */
	int viewWidth;
	int viewHeight;
	int imageWidth;
	int imageHeight;
	/**
	 * Applet size captured at setup; zoomOut uses the height as the area the zoomed picture must
	 * still cover.
	 */
	private int screenWidth;
	private int screenHeight;
	private Image sourceImage;
	/**
	 * Panorama pixels stored column-major (index column * imageHeight + row) by setImage, so each
	 * screen column reads one contiguous run.
	 */
	private int[] sourcePixels;
	private Image warpImage = null;
	/**
	 * Screen buffer written by Warphing and exposed through warpSource and warpImage; newPixels()
	 * in update pushes its changes to the image.
	 */
	private int[] warpPixels;
	private MemoryImageSource warpSource;
	private boolean imageReady = false;
	Image panoramaImage = null;
	public Image iconImage = null;
	public Image loadingImage = null;
	Thread animator;
	Vector menus = null;
	/**
	 * Set when MemoryImageSource lacks setAnimated; the run loop then stops.
	 */
	boolean staticSource = false;
	/**
	 * Half the difference between the panorama and applet heights; while not zoomed, offsetY is
	 * kept between -2 * verticalMargin and 0.
	 */
	int verticalMargin = 0;
	/**
	 * Vertical position at which the warp image is drawn into offImage; negative values shift the
	 * picture up.
	 */
	int offsetY = 0;
	/**
	 * zooming stays true while a press in a zoom mode keeps zooming; idle is false during that
	 * press, which hides the menu markers.
	 */
	boolean zooming = false;
	boolean idle = true;
	URL linkUrl = null;
	boolean showGrid = true;
	boolean spareFlag = false;
	String imageName;
	Graphics offGraphics;
	Image offImage = null;
	String codeHost;
	JSObject jsWindow;
	Image logoImage;
	MediaTracker tracker;
	String spareText;
	String path;
	String target;
	double distortion;
	boolean gridOn = false;
	boolean spareOption = false;
	int stepDelay = 20;
	int frameDelay = 60;
	String statusText;
	int menuWidth = 80;
	int iconSize = 16;
	int iconGap = 2;
	int fontSize = 12;
	boolean targetsVisible = false;
	String startupMenu = null;
	public int topMargin = 0;
	String menuText = null;
	int markerOffsetX = 5;
	int markerOffsetY = 5;
	int scrollX;
	int scrollY;
	int frame;
	int percent;
	/**
	 * Animated overlays built from applet parameters; Warphing places each one on screen by
	 * matching its source pixel position.
	 */
	AnimateObject[] sprites;
	int spriteCount;
	Image[] icons;
	public logClient logger = null;
	boolean localFile;
	boolean firstRun;
	/**
	 * x of the press or drag start; animatePicture pans by the distance from here to targetX.
	 */
	int anchorX;
	boolean zoomActive = false;
	/**
	 * Extra width and height, in pixels, by which the canvas enlarges the offscreen image; zoomIn
	 * grows them and zoomOut shrinks them.
	 */
	int zoomH = 0;
	int zoomW = 0;
	boolean dragging = false;
	int anchorY = 0;
	/**
	 * Link kinds chosen in mouseDown from the type prefix of a menu or sprite link.
	 */
	final static int LINK_INFO = 1;
	final static int LINK_PAGE = 16;
	final static int LINK_RELOAD = 17;
	final static int LINK_SCRIPT = 18;
	/**
	 * Keeps the kind from the last click whose type matched, so an unmatched type reuses it.
	 */
	int linkType = LINK_PAGE;
	boolean active = true;
	boolean reloading = false;
	/**
	 * Set true after each mouseDrag has panned once, which lets the run loop keep panning while
	 * the button is held.
	 */
	boolean dragScroll = false;
	/**
	 * Pan target; the run loop sets it two pixels past anchorX for automatic panning, and
	 * mouseDrag sets it to the pointer.
	 */
	int targetX = 0;
	boolean animationPaused = false;
	boolean moveCursorSet = false;
	boolean zoomInMode = false;
	/**
	 * Growing increment used by zoomIn and zoomOut, so held zooming speeds up.
	 */
	int zoomStep = 1;
	boolean zoomOutMode = false;
	int scrollDelta = 0;
	AppletContext appletContext;
	/**
	 * Static mode flag copied into a local at the start of most methods. While it is false, each
	 * flag-driven loop below runs as an ordinary bounded loop and the branches guarded by it are
	 * not taken.
	 */
	static boolean skipMode;

	/**
	 * Enlarges the zoom by zoomStep in both directions, then increments zoomStep; from zoomW 0 and
	 * a step of 1, three calls add 1, 2 and 3, giving zoomW 1, 3 and 6.
	 */
	void zoomIn()
	{
		zoomActive = true;
		zoomH += zoomStep;
		zoomW += zoomStep++;
		repaint();
	}

	/**
	 * Stops logging and the animation thread; start() recreates both, and the reload path in
	 * mouseDown relies on that.
	 */
	public void stop()
	{
		// A log client exists only when the applet was not loaded from a local file; start()
		// creates it under the same test.
		if (!localFile)
		{
			logger.stop();
			logger = null;
		}
		if (animator != null)
		{
			try
			{
				// join waits for the thread to finish before the field is cleared; any throwable
				// raised while stopping is swallowed.
				animator.stop();
				animator.join();
				animator = null;
			}
			catch (Throwable ignored) {}
		}
	}

	public void audiomenu()
	{
	}

	/**
	 * Loads every image resource and builds the sprites; it is called from initmemory and again on
	 * each reload with the new imageName. Each failure prints a message and returns, leaving the
	 * later resources unloaded.
	 */
	public void initialize()
	{
		boolean skipFlag = skipMode;
		icons = new Image[6];
		try
		{
			URL documentBase = getDocumentBase();
			// When a path parameter is given, the image is fetched from that path on the
			// document's host instead of relative to the document.
			if (path != null)
				documentBase = new URL(decodeString("\007)\000#}@r") + documentBase.getHost() + path);
			panoramaImage = getImage(documentBase, imageName);
			// ID 1 is not waited for here; initimage waits for it from the animation thread.
			tracker.addImage(panoramaImage, 1);
		}
		catch (Throwable error)
		{
			System.out.println(decodeString(",<\032=(\033}\030<&\013}\000;\"O-\025=(\035<\0312g\0060\0254\""));
			return;
		}
		// The icon strip is a class-path resource; waiting on ID 2 makes its size known before it
		// is cut.
		try (InputStream in = getClass().getResourceAsStream(decodeString("\006>\033=4A-\0324")))
		{
			byte[] data = in.readAllBytes();
			iconImage = Toolkit.getDefaultToolkit().createImage(data, 0, data.length);
			tracker.addImage(iconImage, 2);
			tracker.waitForID(2);

			data = null;
			System.gc();
		}
		catch (Exception error)
		{
			System.out.println(decodeString(",<\032=(\033}\030<&\013}\0350(\001.Z#)\010gT") + error);
			return;
		}
		if (tracker.statusID(2, false) == MediaTracker.COMPLETE)
		{
			// Cut the icon strip into six 16x16 icons
			int index = 0;
			// Icon i starts at x = i * iconSize, so icon 3 begins at 48; the index check after
			// each crop continues until six icons exist, then waits once on tracker ID 4 for all
			// of them.
			crop: while (true)
			{
				CropImageFilter filter = new CropImageFilter(index * iconSize, 0, iconSize, iconSize);
				FilteredImageSource source = new FilteredImageSource(iconImage.getSource(), filter);
				icons[index] = createImage(source);
				tracker.addImage(icons[index], 4);
				filter = null;
				source = null;
				System.gc();
				index++;
				do
				{
					if (index < 6)
						continue crop;
					try {
						tracker.waitForID(4);
					} catch (InterruptedException error) {
						System.out.println(decodeString("&>\033=4O4\032'\"\035/\001#3\0129Ns") + error);
						return;
					}
				} while (skipFlag);
				break;
			}
		}
		else {
			System.out.println(decodeString("&>\033=4O3\033'g\0032\0257\"\013"));
		}
		try (InputStream in = getClass().getResourceAsStream(decodeString("\0032\0257.\001:Z#)\010")))
		{
			byte[] data = in.readAllBytes();
			loadingImage = Toolkit.getDefaultToolkit().createImage(data, 0, data.length);
			tracker.addImage(loadingImage, 5);
			tracker.waitForID(5);

			data = null;
			System.gc();
		}
		catch (Exception error)
		{
			System.out.println(decodeString(",<\032=(\033}\030<&\013}\030<&\0134\0324i\0373\023ig") + error);
			return;
		}
		// Only a fully loaded loading image is handed to the canvas.
		if (tracker.statusID(5, false) == MediaTracker.COMPLETE)
			canvas.setLoadingImage(loadingImage);
		// Counts consecutive indexed sprite-file parameters from 0; the first missing index ends
		// the count, so a gap hides every later sprite.
		int count = 0;
		do {
			try {
				String sprite = getParameter(imageName + decodeString("A.\004!.\0338\022:+\012") + count);
				if (sprite == null)
					break;
				count++;
			}
			catch (Exception error)
			{
				if (!skipFlag) break;
			}
		} while (!skipFlag);
		spriteCount = count;

		// A count of zero gives an empty array, and the loop below returns at once.
		sprites = new AnimateObject[spriteCount];
		if (sprites != null)
		{
			int index = 0;
			int checkBound;
			if (skipFlag)
				checkBound = 0;
			else
				checkBound = 1;
			// Runs once per sprite index: it reads the position and speed, picks the class, then
			// configures and loads the sprite.
			while (true)
			{
				if (checkBound != 0) {
					if (index >= spriteCount)
						return;
					checkBound = 0;
				}
				else {
					String posXParam = getParameter(imageName + decodeString("A.\004!.\0338\014") + index);
					int posX;
					// Missing position or speed parameters default to 0; a non-numeric value
					// throws NumberFormatException, which is not caught here.
					if (posXParam != null) {
						posX = new Integer(posXParam).intValue();
						if (skipFlag)
							posX = 0;
					}
					else {
						posX = 0;
					}
					String posYParam = getParameter(imageName + decodeString("A.\004!.\0338\015") + index);
					int posY;
					if (posYParam != null) {
						posY = new Integer(posYParam).intValue();
						if (skipFlag)
							posY = 0;
					}
					else {
						posY = 0;
					}
					String speedXParam = getParameter(imageName + decodeString("A.\004!.\0338\007#\"\0129\014") + index);
					int speedX;
					if (speedXParam != null) {
						speedX = new Integer(speedXParam).intValue();
						if (skipFlag)
							speedX = 0;
					}
					else {
						speedX = 0;
					}
					String speedYParam = getParameter(imageName + decodeString("A.\004!.\0338\007#\"\0129\015") + index);
					int speedY;
					if (speedYParam != null) {
						speedY = new Integer(speedYParam).intValue();
						if (skipFlag)
							speedY = 0;
					}
					else {
						speedY = 0;
					}
					// Indices 0 to 3 become SmallBird objects and index 4 a Yacht; the labelled
					// block stops at the first matching index.
					create: {
						if (index == 0)
						{
							sprites[index] = new SmallBird(posX, posY, this, speedX, speedY);
							if (!skipFlag)
								break create;
						}
						if (index == 1)
						{
							sprites[index] = new SmallBird(posX, posY, this, speedX, speedY);
							if (!skipFlag)
								break create;
						}
						if (index == 2)
						{
							sprites[index] = new SmallBird(posX, posY, this, speedX, speedY);
							if (!skipFlag)
								break create;
						}
						if (index == 3)
						{
							sprites[index] = new SmallBird(posX, posY, this, speedX, speedY);
							if (!skipFlag)
								break create;
						}
						if (index == 4)
						{
							sprites[index] = new Yacht(posX, posY, this, speedX, speedY);
						}
					}
					String file = getParameter(imageName + decodeString("A.\004!.\0338\022:+\012") + index);
					String trajectory = getParameter(imageName + decodeString("A.\004!.\0338\000!&\0058\027'(\035$") + index);
					String link = getParameter(imageName + decodeString("A.\004!.\0338\030:)\004") + index);
					String distortionParam = getParameter(imageName + decodeString("A.\004!.\0338\020:4\0332\006'.\0003") + index);
					double spriteDistortion;
					// Per-sprite distortion defaults to 0.927, the same default as the panorama's
					// own.
					lens: {
						if (distortionParam == null) {
							spriteDistortion = 0.927D;
							if (!skipFlag)
								break lens;
						}
						spriteDistortion = new Double(distortionParam).doubleValue();
						distortionParam = null;
					}
					// loadImage is called only after the file, trajectory, link and distortion
					// have been set.
					sprites[index].SetFile(path, file);
					sprites[index].SetTrajectory(trajectory);
					sprites[index].SetLink(link);
					sprites[index].SetDistortion(spriteDistortion);
					sprites[index].loadImage();
					index++;
					checkBound = 1;
				}
			}
		}
	}

	public synchronized void enableAudio(boolean enabled)
	{
	}

	/**
	 * Composes one frame into offImage: the warp buffer at offsetY, the menu markers when shown
	 * and no zoom press is active, then each sprite that Warphing marked visible. The result goes
	 * to the canvas with the current zoom size.
	 */
	public void updategif()
	{
		boolean skipFlag = skipMode;
		if (sprites != null)
		{
			offGraphics.drawImage(warpImage, 0, offsetY, viewWidth, viewHeight, null);
			if (targetsVisible && idle)
			{
				int menuIndex = 0;
				int checkMenus;
				if (skipFlag)
					checkMenus = 0;
				else
					checkMenus = 1;
				while (true)
				{
					if (checkMenus != 0) {
						if (menuIndex >= menus.size())
							break;
						checkMenus = 0;
					}
					else {
						Menu menu = (Menu) menus.elementAt(menuIndex);
						if (targetsVisible)
							menu.draw(offGraphics, 0, offsetY);
						menuIndex++;
						checkMenus = 1;
					}
				}
			}
			int spriteIndex = 0;
			int checkSprites;
			if (skipFlag)
				checkSprites = 0;
			else
				checkSprites = 1;
			while (true)
			{
				if (checkSprites != 0) {
					if (spriteIndex >= spriteCount)
						break;
					checkSprites = 0;
				}
				else {
					if (sprites[spriteIndex].visible)
						sprites[spriteIndex].draw(offGraphics, 0, offsetY);
					spriteIndex++;
					checkSprites = 1;
				}
			}
		}
		// The zoom offsets are minus half the extra size, so zoomW 20 gives an x offset of -10,
		// centring the enlargement.
		canvas.setZoomedImage(offImage, zoomW, zoomH, -zoomW / 2, -zoomH / 2);
	}

	/**
	 * Hides every sprite and pushes the warp buffer to its image; during a drag it also rebuilds
	 * the buffer and the frame here, because the run loop skips that while dragging.
	 */
	public void update(Graphics graphics)
	{
		boolean skipFlag = skipMode;
		if (panoramaImage == null)
			return;
		// Before the image is ready, painting falls through to paint(), which only shows the
		// loading status and the logo.
		if (imageReady)
		{
			int spriteIndex = 0;
			int checkSprites;
			if (skipFlag)
				checkSprites = 0;
			else
				checkSprites = 1;
			while (true)
			{
				if (checkSprites != 0) {
					if (spriteIndex < spriteCount) {
						checkSprites = 0;
						continue;
					}
					if (!skipFlag) {
						if (dragging)
							Warphing();
						try {
							// newPixels makes the image reread warpPixels; without it, the
							// animated source would keep showing the old pixels.
							if (warpSource != null)
								warpSource.newPixels();
						}
						catch (SecurityException ignored)
						{
						}
						catch (NoSuchMethodError error)
						{
							// Where newPixels is missing, a fresh source and image are built over
							// the same buffer each time instead.
							warpSource = new MemoryImageSource(viewWidth, viewHeight, warpPixels, 0, viewWidth);
							warpImage = createImage(warpSource);
						}
						if (dragging)
							updategif();
						if (skipFlag)
							break;
						return;
					}
				}
				sprites[spriteIndex].visible = false;
				spriteIndex++;
				checkSprites = 1;
			}
		}
		paint(graphics);
	}

	/**
	 * Clearing imageReady makes the run loop call initimage again, which rebuilds the buffer and
	 * tables from the current panoramaImage.
	 */
	public void start()
	{
		imageReady = false;
		if (animator == null)
		{
			animator = new Thread(this);
			// Only one animation thread is created; stop() clears the field so a later start()
			// makes a new one.
			animator.start();
		}
		reloading = false;
		if (!localFile)
		{
			// The log client is created on the first start and reused after that.
			if (logger == null)
				logger = new logClient(this, logId, "hits");
			logger.start();
		}
		controls.enableAudio(false);
	}

	public void austop()
	{
	}

	// Per-column lookup tables for the cylindrical warp
	public void initTables()
	{
		// Focal length in pixels falls as distortion rises; the default 0.927 gives 3000 - 2688.3
		// = 311.7, truncated to 311. Each column shows imageHeight / cos rows, centred vertically
		// and clipped to the buffer, while the source advances cos rows per screen row.
		int focal = (int) (distortion * -2900.0D + 3000.0D);
		double stepScale = 65536.0D;
		double startScale = 65536.0D;

		int column = 0;
		int checkBound;
		if (skipMode)
			checkBound = 0;
		else
			checkBound = 1;
		while (true) {
			if (checkBound != 0) {
				if (column >= viewWidth)
					return;
				checkBound = 0;
				continue;
			}
			// Offset of this column from the centre; with viewWidth 400, column 0 has -200 and
			// column 200 has 0.
			double offset = column - viewWidth / 2;
			// For column 0 with focal 311: 200 / 311 = 0.643 and cos = 1 / sqrt(1 + 0.643^2) =
			// 0.841, so colStep is about 0.841 * 65536 = 55116 and each screen row advances 0.841
			// source rows.
			double cos = Math.cos(Math.atan(offset / focal));
			colOffset[column] = ((int) (offset < 0.0D ? offset - 0.5D : offset + 0.5D));
			colCos[column] = cos;
			// With imageHeight 300 and viewHeight 300, scaled is 356.7, exactTop is -28.1, top is
			// (int)(-56.2) / 2 = -28 and bottom is 656 / 2 = 328; the centre column, with cos 1,
			// gives top 0 and bottom 300 instead.
			double scaled = imageHeight / cos;
			double exactTop = (viewHeight - scaled + 0.5D) / 2.0D;
			int top = (int) (viewHeight - scaled + 0.5D) / 2;
			int bottom = (int) (viewHeight + scaled) / 2;
			// start is the source row for the first drawn row: 0.841 * (-28 + 29.1) = 0.93.
			// Because top is negative, the skipped rows add 0.841 * 28 = 23.5, giving row 24.5,
			// and top is reset to 0.
			double start = cos * (top - (exactTop - 1.0D));
			if (top < 0) {
				start += cos * -top;
				top = 0;
			}
			// Clipping keeps every column inside the buffer, so colHeight is never larger than
			// viewHeight.
			if (bottom > viewHeight)
				bottom = viewHeight;
			colTop[column] = top;
			colHeight[column] = bottom - top;
			// Both values are 16.16 fixed point; Warphing shifts the running position right by 16
			// to get the source row.
			colStart[column] = (int) (start * startScale);
			colStep[column] = (int) (cos * stepScale);
			column++;
			checkBound = 1;
		}
	}

	/**
	 * Grabs the image's pixels row-major and transposes them into sourcePixels so each column is
	 * contiguous; the image size must already be known, which initimage ensures by waiting on the
	 * tracker first.
	 */
	public void setImage(Image image)
	{
		boolean skipFlag = skipMode;
		this.sourceImage = image;
		imageWidth = this.sourceImage.getWidth(this);
		this.imageHeight = this.sourceImage.getHeight(this);
		frame = 0;
		int[] pixels = new int[imageWidth * this.imageHeight];
		PixelGrabber grabber = new PixelGrabber(this.sourceImage, 0, 0, imageWidth, this.imageHeight, pixels, 0, imageWidth);
		// An interrupted grab is ignored, and any pixels not filled stay 0.
		try {
			grabber.grabPixels();
		} catch (InterruptedException ignored) {
		}
		// Store the pixels column by column
		sourcePixels = new int[imageWidth * this.imageHeight];
		int column = 0;
		int checkColumns;
		if (skipFlag)
			checkColumns = 0;
		else
			checkColumns = 1;
		while (true)
		{
			if (checkColumns != 0) {
				if (column >= imageWidth)
				{
					// Dropping the row-major copy releases half of the pixel memory once the
					// transpose is done.
					pixels = null;
					grabber = null;
					System.gc();
					System.runFinalization();
					return;
				}
				checkColumns = 0;
				continue;
			}
			int row = 0;
			int checkRows;
			if (skipFlag)
				checkRows = 0;
			else
				checkRows = 1;
			while (true)
			{
				if (checkRows != 0) {
					if (row >= this.imageHeight) {
						column++;
						checkColumns = 1;
						break;
					}
					checkRows = 0;
					continue;
				}
				// Row-major index column + row * imageWidth maps to column * imageHeight + row; in
				// a 1000 x 300 image, pixel (2, 5) moves from 5002 to 605.
				sourcePixels[column * imageHeight + row] = pixels[column + row * imageWidth];
				row++;
				checkRows = 1;
			}
		}
	}

	/**
	 * Shrinks the zoom by zoomStep and decrements the step, mirroring zoomIn. After three zoomIn
	 * calls (zoomW 6, step 4), one call gives 2 with step 3, and the next goes below zero, which
	 * resets both sizes and ends zooming.
	 */
	void zoomOut()
	{
		boolean skipFlag = skipMode;
		zoomActive = true;
		if (zoomStep < 0)
			zoomStep = 1;
		zoomH -= zoomStep;
		zoomW -= zoomStep--;
		int half = zoomH / 2;
		if (zoomH < 0 || zoomW < 0)
		{
			zoomH = 0;
			zoomW = 0;
			zoomActive = false;
			if (!skipFlag)
			{
				repaint();
				return;
			}
		}
		// In zoomed coordinates (scale (H + zoomH) / H, where H is the applet height), this tests
		// whether the bottom of the drawn picture has risen above the bottom of the screen. If it
		// has, offsetY moves down by that gap, scaled back to unzoomed pixels.
		if (offsetY * (size().height + zoomH) / size().height - half + (viewHeight * (size().height + zoomH) / size().height + zoomH)
				< screenHeight * (size().height + zoomH) / size().height)
		{
			int shift = screenHeight * (size().height + zoomH) / size().height
					- (offsetY * (size().height + zoomH) / size().height - half + (viewHeight * (size().height + zoomH) / size().height + zoomH));
			offsetY += shift * size().height / (size().height + zoomH);
			if (!skipFlag)
			{
				repaint();
				return;
			}
		}
		// Otherwise, if the picture's top edge has dropped below the top of the screen, offsetY
		// moves up by that gap; while skipMode is false, only one of the two corrections runs per
		// call.
		if (offsetY * (size().height + zoomH) / size().height - half > 0)
		{
			int shift = offsetY * (size().height + zoomH) / size().height - half;
			offsetY -= shift * size().height / (size().height + zoomH);
		}
		repaint();
	}

	// Resamples every screen column from the panorama and locates sprites and menu targets on screen
	public void Warphing()
	{
		// Runs in three phases: every sprite is marked invisible, screen columns are filled from
		// right to left, and after column 0 the menu markers are located when shown and no zoom
		// press is active. A sprite becomes visible only at the screen point whose sampled source
		// index equals its currentY + currentX * imageHeight, so a source pixel skipped by the
		// resampling leaves it hidden.
		boolean skipFlag = skipMode;
		int column = viewWidth - 1;
		int spriteIndex = 0;
		int checkSprites;
		if (skipFlag)
			checkSprites = 0;
		else
			checkSprites = 1;
		while (true)
		{
			hide: {
				if (checkSprites != 0) {
					if (spriteIndex >= spriteCount) {
						columns: while (true) {
							// srcX wraps once into the panorama width; with a width of 2000, panX
							// 1990 and an offset of 30 read column 20.
							int srcX = colOffset[column] + panX;
							if (skipFlag)
								break hide;
							if (srcX < 0)
								srcX += this.imageWidth;
							int wrapCheck = srcX;
							while (true) {
								if (wrapCheck >= this.imageWidth)
									srcX -= this.imageWidth;
								// rowsLeft counts down colHeight rows while destIndex walks down
								// the buffer column by viewWidth and srcPos advances by the
								// column's step.
								int rowsLeft = colHeight[column];
								int step = colStep[column];
								int srcPos = this.colStart[column] + rowShift * step;
								int srcBase = rowShift + srcX * imageHeight;
								int destIndex = column + colTop[column] * viewWidth;
								int row = 0;
								int checkRows;
								if (skipFlag)
									checkRows = 0;
								else
									checkRows = 1;
								while (true) {
									int resume;
									if (checkRows != 0) {
										if (rowsLeft-- > 0) {
											checkRows = 0;
											continue;
										}
										// When a column is done, column is decremented; finishing
										// column 0 ends the fill and moves on to the menu pass.
										resume = column;
										column--;
										if (!skipFlag) {
											if (resume <= 0) {
												wrapCheck = targetsVisible ? 1 : 0;
												if (!skipFlag) {
													if (wrapCheck != 0 && idle) {
														int menuIndex = 0;
														int checkMenus;
														if (skipFlag)
															checkMenus = 0;
														else
															checkMenus = 1;
														menuLoop: while (true) {
															if (checkMenus == 0) {
																Menu menu = (Menu) menus.elementAt(menuIndex);
																colour: {
																	// Markers whose labels match either of two encoded
																	// names get red, all others green; the colour is set
																	// on offGraphics, but nothing is drawn in this pass.
																	if (menu.label.equalsIgnoreCase(decodeString("\012%\035'"))) {
																		offGraphics.setColor(Color.red);
																		if (!skipFlag)
																			break colour;
																	}
																	if (menu.label.equalsIgnoreCase(decodeString("\015<\0278"))) {
																		offGraphics.setColor(Color.red);
																		if (skipFlag)
																			offGraphics.setColor(Color.green);
																	} else {
																		offGraphics.setColor(Color.green);
																	}
																}
																// Rescans every column from the right with the same
																// sampling, looking for the sample that reads the
																// menu's panorama point (bounds.y + bounds.x *
																// imageHeight).
																int menuColumn = viewWidth - 1;
																int menuSource = menu.bounds.y + menu.bounds.x * imageHeight;
																int foundDest = -1;
																int foundRow = -1;
																int foundColumn = -1;
																menuColumns: while (true) {
																	int menuSrcX = colOffset[menuColumn] + panX;
																	if (menuSrcX < 0)
																		menuSrcX += this.imageWidth;
																	int menuWrapCheck = menuSrcX;
																	int width = this.imageWidth;
																	menuWrap: while (true) {
																		if (menuWrapCheck >= width)
																			menuSrcX -= this.imageWidth;
																		int menuRowsLeft = colHeight[menuColumn];
																		int menuStep = colStep[menuColumn];
																		int menuSrcPos = this.colStart[menuColumn] + rowShift * menuStep;
																		int menuSrcBase = rowShift + menuSrcX * imageHeight;
																		int menuDest = menuColumn + colTop[menuColumn] * viewWidth;
																		int menuRow = 0;
																		int checkMenuRows;
																		if (skipFlag)
																			checkMenuRows = 0;
																		else
																			checkMenuRows = 1;
																		while (true) {
																			int left = 0;
																			int right = 0;
																			int checkFound;
																			if (checkMenuRows != 0) {
																				if (menuRowsLeft-- > 0) {
																					checkMenuRows = 0;
																					continue;
																				}
																				checkFound = 1;
																			} else {
																				left = menuSource;
																				right = menuSrcBase + (menuSrcPos >> 16);
																				checkFound = 0;
																			}
																			while (true) {
																				if (checkFound != 0) {
																					left = foundDest;
																					right = -1;
																					if (!skipFlag) {
																						// A match (foundDest >= 0) or running past column 0
																						// ends the scan for this menu.
																						if (left > right || menuColumn-- <= 0) {
																							menuWrapCheck = foundDest;
																							width = -1;
																							if (!skipFlag) {
																								if (menuWrapCheck > width) {
																									markerOffsetX = menu.getHalfWidth();
																									markerOffsetY = menu.getHalfHeight();
																									// The marker is centred on the matched screen point
																									// by subtracting its half size; a menu whose point
																									// is not currently sampled gets (-1, -1).
																									menu.setPosition(foundColumn - markerOffsetX, foundRow - markerOffsetY);
																									if (skipFlag) {
																										menu.setPosition(-1, -1);
																									}
																								} else {
																									menu.setPosition(-1, -1);
																								}
																								menuIndex++;
																								checkMenus = 1;
																								continue menuLoop;
																							}
																							continue menuWrap;
																						}
																						continue menuColumns;
																					}
																					checkFound = 0;
																					continue;
																				}
																				if (left != right) {
																					break;
																				}
																				foundDest = menuDest;
																				foundColumn = menuColumn;
																				foundRow = colTop[menuColumn] + menuRow;
																				if (skipFlag) {
																					break;
																				}
																				checkFound = 1;
																			}
																			menuDest += viewWidth;
																			menuSrcPos += menuStep;
																			menuRow++;
																			checkMenuRows = 1;
																		}
																	}
																}
															}
															if (menuIndex >= menus.size()) {
																return;
															}
															checkMenus = 0;
														}
													}
													return;
												}
												break;
											}
											continue columns;
										}
									} else {
										// Nearest-neighbour sample: the integer part of the 16.16
										// position selects the source row within this column.
										warpPixels[destIndex] = sourcePixels[srcBase + (srcPos >> 16)];
										resume = 0;
									}
									spriteIndex = resume;
									int checkHits;
									if (skipFlag)
										checkHits = 0;
									else
										checkHits = 1;
									while (true) {
										int sampleIndex;
										if (checkHits != 0) {
											if (spriteIndex < spriteCount) {
												checkHits = 0;
												continue;
											}
											destIndex += viewWidth;
											srcPos += step;
											sampleIndex = row + 1;
											if (!skipFlag) {
												row = sampleIndex;
												checkRows = 1;
												break;
											}
										} else {
											sampleIndex = srcBase + (srcPos >> 16);
										}
										// Each sample is tested against every sprite, so the fill
										// costs pixels times sprites comparisons.
										if (sampleIndex == sprites[spriteIndex].currentY + sprites[spriteIndex].currentX * imageHeight) {
											int hitX = column;
											int hitY = colTop[column] + row;
											sprites[spriteIndex].visible = true;
											sprites[spriteIndex].x = hitX;
											sprites[spriteIndex].y = hitY;
										}
										spriteIndex++;
										checkHits = 1;
									}
								}
							}
						}
					}
					checkSprites = 0;
					continue;
				}
				sprites[spriteIndex].visible = false;
			}
			spriteIndex++;
			checkSprites = 1;
		}
	}

	/**
	 * Resets every field to its starting value, allocates the tables and reads the applet
	 * parameters, then builds the canvas and controls and calls initialize(); init() calls it.
	 */
	public void initmemory()
	{
		boolean skipFlag = skipMode;
		canvas = null;
		controls = null;
		this.stateFlag = false;
		colOffset = null;
		colTop = null;
		colHeight = null;
		colStart = null;
		colStep = null;
		colCos = null;
		rowShift = 0;
		panX = 0;
		viewWidth = 0;
		this.viewHeight = 0;
		imageWidth = 0;
		imageHeight = 0;
		screenWidth = 0;
		screenHeight = 0;
		sourceImage = null;
		sourcePixels = null;
		warpImage = null;
		warpPixels = null;
		warpSource = null;
		imageReady = false;
		panoramaImage = null;
		iconImage = null;
		loadingImage = null;
		animator = null;
		menus = null;
		staticSource = false;
		verticalMargin = 0;
		offsetY = 0;
		zooming = false;
		idle = true;
		linkUrl = null;
		showGrid = true;
		spareFlag = false;
		imageName = null;
		offGraphics = null;
		offImage = null;
		codeHost = null;
		jsWindow = null;
		logoImage = null;
		tracker = null;
		spareText = null;
		path = null;
		target = null;
		distortion = 0.0D;
		gridOn = false;
		spareOption = false;
		stepDelay = 20;
		frameDelay = 60;
		statusText = null;
		menuWidth = 80;
		iconSize = 16;
		iconGap = 2;
		fontSize = 12;
		targetsVisible = false;
		startupMenu = null;
		topMargin = 0;
		menuText = null;
		markerOffsetX = 5;
		markerOffsetY = 5;
		scrollX = 0;
		scrollY = 0;
		frame = 0;
		percent = 0;
		sprites = null;
		spriteCount = 0;
		icons = null;
		logger = null;
		localFile = false;
		firstRun = false;
		anchorX = 0;
		zoomActive = false;
		zoomH = 0;
		zoomW = 0;
		dragging = false;
		anchorY = 0;
		linkType = LINK_PAGE;
		active = true;
		reloading = false;
		dragScroll = false;
		targetX = 0;
		animationPaused = false;
		moveCursorSet = false;
		zoomInMode = false;
		zoomStep = 1;
		zoomOutMode = false;
		scrollDelta = 0;
		appletContext = getAppletContext();
		menus = new Vector<>();
		colOffset = new int[1024];
		colTop = new int[1024];
		colHeight = new int[1024];
		colStart = new int[1024];
		colStep = new int[1024];
		colCos = new double[1024];
		scrollX = 0;
		scrollY = 0;
		frame = 0;
		percent = 100;
		spriteCount = 0;
		topMargin = 0;
		// A code base whose URL starts with 'f', as file: URLs do, counts as local, and no log
		// client is used.
		localFile = (getCodeBase().toString().charAt(0) == 'f');
		firstRun = true;
		setLayout(null);
		try
		{
			jsWindow = JSObject.getWindow(this);
		}
		catch (Throwable ignored) {}
		setBackground(Color.black);

		codeHost = getCodeBase().getHost();
		imageName = getParameter(decodeString("\0060\0254\""));
		path = getParameter(decodeString("\037<\000;"));

		String distortionParam = getParameter(decodeString("\0134\007'(\035)\035<)"));

		// The grid flag is set only when the parameter equals one encoded value.
		if ((getParameter(decodeString("\010/\0357")) != null) && (getParameter(decodeString("\010/\0357")).equals(decodeString("\0003")))) {
			gridOn = true;
			showGrid = gridOn;
		}
		// A missing distortion defaults to 0.927; a present value must parse as a double, or
		// NumberFormatException escapes.
		lens: {
			if (distortionParam == null) {
				distortion = 0.927D;
				if (!skipFlag)
					break lens;
				AnimateObject.skipMode = !AnimateObject.skipMode;
			}
			distortion = new Double(distortionParam).doubleValue();
			distortionParam = null;
		}

		// A trailing slash is appended so file names can be joined directly to the path.
		if ((path != null) && !path.substring(path.length() - 1).equals("/")) {
			path = path + "/";
		}

		anchorX = size().width / 2;
		targetX = anchorX;
		tracker = new MediaTracker(this);
		// The offscreen image is the full applet size; updategif draws every frame into it.
		offImage = createImage(size().width, size().height);
		offGraphics = offImage.getGraphics();
		show();

		startupMenu = getParameter(decodeString("\034)\025!3\0028\032&"));
		target = getParameter(decodeString("\033<\0064\"\033"));

		viewWidth = size().width;
		this.viewHeight = size().height;
		screenWidth = size().width;
		screenHeight = size().height;

		canvas = new ImgCanvas(this);
		canvas.setLayout(null);
		// The 24 x 24 controls sit in the canvas's bottom-left corner.
		controls = new gui(this, 24, 24);
		controls.setImage(decodeString("\0332\033?%\016/Z#)\010"));
		controls.enableAudio(false);
		canvas.setBackground(Color.black);
		canvas.add(controls);
		controls.setBounds(0, size().height - topMargin - 24, 24, 24);
		add(canvas);
		canvas.setBounds(0, topMargin, size().width, size().height - topMargin);

		initialize();
	}

	/**
	 * Opens a fixed address in a named browser frame; a malformed URL is ignored.
	 */
	public void infomenu()
	{
		try {
			getAppletContext().showDocument(new URL(decodeString("\007)\000#}@r\003$0A8\0142*\0371\021}$\0000[97\0163\033!&\002<[")), decodeString("0?\0302)\004"));
		} catch (MalformedURLException ignored) {
		}
	}

	/**
	 * The up arrow zooms in and the down arrow zooms out; every key is reported as handled.
	 */
	public boolean keyDown(Event event, int key)
	{
		if (key == Event.UP)
		{
			zoomIn();
			if (!skipMode)
				return true;
		}
		if (key == Event.DOWN)
		{
			zoomOut();
		}
		return true;
	}

	/**
	 * The mode setters keep zoomInMode and zoomOutMode exclusive; with both false, a press pans
	 * instead of zooming.
	 */
	public void zoominmenu()
	{
		zoomInMode = true;
		zoomOutMode = false;
	}

	public void movemenu()
	{
		zoomInMode = false;
		zoomOutMode = false;
	}

	/**
	 * Returns a cropped copy registered under tracker ID 1, so initimage's wait for the panorama
	 * also waits for it; the crop is not waited for here.
	 */
	public Image clipVcrArea(Image image, int x, int y, int width, int height) {
		CropImageFilter filter = new CropImageFilter(x, y, width, height);
		Image clipped = createImage(new FilteredImageSource(image.getSource(), filter));
		tracker.addImage(clipped, 1);
		filter = null;

		return clipped;
	}

	public void auplay(String name)
	{
	}

	/**
	 * Before the image is ready, only the status and the logo at the top right are drawn;
	 * afterwards, painting goes through update().
	 */
	public void paint(Graphics graphics)
	{
		if (!imageReady) {
			showStatus(decodeString("#2\0257.\001:T#&\0012\0062*\016sZ}"));
			if (logoImage != null)
				graphics.drawImage(logoImage, viewWidth - logoImage.getWidth(this), 0, null);
			if (!skipMode)
				return;
		}

		update(graphics);
	}

	/**
	 * Pans by the distance between targetX and anchorX, capped at 20 pixels per call, or 1 in a
	 * zoom mode; with anchorX 300 and the pointer at 350, a call pans 20 pixels. It is
	 * synchronized so the run thread and mouseDrag do not interleave pan updates.
	 */
	public synchronized void animatePicture()
	{
		int delta = targetX - anchorX;
		if (delta > 20)
			delta = 20;
		if (delta < -20) {
			delta = -20;
		}
		limit: {
			if ((zoomInMode) || (zoomOutMode)) {
				if (delta > 0) {
					delta = 1;
					if (!skipMode)
						break limit;
				}
				if (delta < 0)
					delta = -1;
			}
		}
		panX += delta;
		scrollDelta -= delta;
		// panX wraps by one image width in either direction, and scrollDelta, the running negative
		// of the pan, restarts at 0 on a wrap; panX may equal imageWidth, which Warphing wraps
		// when reading.
		if (panX > imageWidth)
		{
			panX -= imageWidth;
			scrollDelta = 0;
		}
		if (panX < 0)
		{
			panX += imageWidth;
			scrollDelta = 0;
		}

		repaint();
	}

	/**
	 * skipMode is flipped when AnimateObject.skipMode is set at construction, so in that case each
	 * new instance toggles the shared static value.
	 */
	public jpanorama()
	{
		super();
		boolean skipFlag = skipMode;
		if (AnimateObject.skipMode)
		{
			skipMode = !skipFlag;
		}
	}

	/**
	 * Ends a drag or zoom press; setting idle lets the menu markers show again on the next frame.
	 */
	public boolean mouseUp(Event event, int x, int y)
	{
		dragging = false;
		zooming = false;
		idle = true;
		repaint();
		return true;
	}

	public void destroy() {
		returnmemory();
	}

	public void zoomoutmenu()
	{
		zoomOutMode = true;
		zoomInMode = false;
	}

	/**
	 * Toggles menu marker visibility; markers also need idle, so they stay hidden during a zoom
	 * press.
	 */
	public void targetmenu()
	{
		targetsVisible = !targetsVisible;
	}

	/**
	 * Toggles automatic panning in the run loop.
	 */
	public void animatemenu()
	{
		animationPaused = !animationPaused;
	}

	/**
	 * Builds the display state once the panorama has loaded: it waits for tracker ID 1, transposes
	 * the pixels, sizes the warp buffer, fills the column tables and reads the menu parameters.
	 * imageReady is set before the wait so a second call returns at once; it is cleared at the end
	 * if the image has no size, letting the run loop try again.
	 */
	public void initimage()
	{
		boolean skipFlag = skipMode;
		if (panoramaImage == null) {
			return;
		}

		if (imageReady) {
			return;
		}

		imageReady = true;
		try
		{
			if (panoramaImage != null)
				tracker.waitForID(1);
		}
		catch (InterruptedException interrupted)
		{
			return;
		}

		setImage(panoramaImage);
		if (imageWidth > 0 && imageHeight > 0)
		{
			viewWidth = size().width;
			this.viewHeight = size().height;
			screenWidth = size().width;
			screenHeight = size().height;
			// A 300-row image in a 200-pixel-high applet gives a margin of 50, offsetY -50 to
			// centre the picture and a 300-row buffer; a 150-row image gives a margin of -25,
			// offsetY 25 and a 150-row buffer.
			verticalMargin = (imageHeight - this.viewHeight) / 2;
			offsetY = -verticalMargin;
			this.viewHeight += verticalMargin * 2;
			warpPixels = new int[viewWidth * this.viewHeight];
			warpSource = new MemoryImageSource(viewWidth, this.viewHeight, warpPixels, 0, viewWidth);
			try {
				// setAnimated lets newPixels update the image in place; without it, staticSource
				// stops the run loop.
				warpSource.setAnimated(true);
			} catch (SecurityException ignored) {
			} catch (NoSuchMethodError error) {
				staticSource = true;
			}
			warpImage = createImage(warpSource);

			initTables();

			menus.removeAllElements();
			int index = 0;
			// Reads menus at indices 0, 1, and so on until one fails to parse; for example, a
			// missing x parameter throws NumberFormatException and ends the list. Each x is
			// wrapped into the panorama width.
			do {
				try {
					String menuX = getParameter(imageName + decodeString("A0\021=2\027") + index);
					String menuY = getParameter(imageName + decodeString("A0\021=2\026") + index);
					String menuName = getParameter(imageName + decodeString("A0\021=2\001<\0316") + index);
					String menuLink = getParameter(imageName + decodeString("A0\021=2\0034\0328") + index);
					String menuDistortion = getParameter(imageName + decodeString("A0\021=2\0134\007'(\035)\035<)") + index);
					double menuLens;
					lens: {
						if (menuDistortion == null) {
							menuLens = 0.927D;
							if (skipFlag || !skipFlag)
								break lens;
						}
						menuLens = new Double(menuDistortion).doubleValue();
						menuDistortion = null;
					}

					Menu menu = new Menu(new Rectangle(new Integer(menuX).intValue() % panoramaImage.getWidth(this),
							new Integer(menuY).intValue(), 0, 0), menuName, menuLink, menuLens, this);
					menus.addElement(menu);
					index++;
				} catch (Exception error) {
					break;
				}
			} while (!skipFlag);
			imageReady = true;
			repaint();
			return;
		}
		imageReady = false;
	}

	/**
	 * Tests menus first and then sprites, acting on the first hit. A press on neither sets the
	 * press point, starts a held zoom in a zoom mode, and pauses automatic panning.
	 */
	public boolean mouseDown(Event event, int x, int y)
	{
		boolean skipFlag = skipMode;

		// Each press counts toward the log client when one exists.
		if (logger != null) {
			logger.incrCount();
		}
		int menuIndex = 0;
		int checkMenus;
		if (skipFlag)
			checkMenus = 0;
		else
			checkMenus = 1;
		while (true)
		{
			if (checkMenus != 0) {
				if (menuIndex >= menus.size()) {
					int spriteIndex = 0;
					int checkSprites;
					if (skipFlag)
						checkSprites = 0;
					else
						checkSprites = 1;
					while (true)
					{
						boolean hit;
						if (checkSprites != 0) {
							if (spriteIndex < spriteCount) {
								checkSprites = 0;
								continue;
							}
							// A press on empty space becomes the anchor for drag panning and
							// vertical scrolling.
							this.anchorX = x;
							this.anchorY = y;
							hit = this.zoomInMode;
							if (!skipFlag) {
								zoom: {
									if (hit) {
										zoomIn();
										zooming = true;
										idle = false;
										showStatus(decodeString("52\033>g\0063"));
										if (!skipFlag)
											break zoom;
									}
									if (zoomOutMode) {
										zoomOut();
										zooming = true;
										idle = false;
										showStatus(decodeString("52\033>g\000(\000"));
									}
								}
								if (!animationPaused)
								{
									animationPaused = true;
									controls.setAnimate(false);
								}
								repaint();
								return true;
							}
						}
						else {
							hit = sprites[spriteIndex].hitTest(x, y, zoomW, zoomH, offsetY);
						}
						// Only sprites that have a URL react to clicks.
						if (hit && sprites[spriteIndex].GetURL() != null) {
							String type = sprites[spriteIndex].GetLinkType();
							kind: {
								if (type.equalsIgnoreCase(decodeString("\0063\022<"))) {
									linkType = LINK_INFO;
									if (!skipFlag)
										break kind;
								}
								if (type.equalsIgnoreCase(decodeString("\037<\032<"))) {
									linkType = LINK_RELOAD;
									if (!skipFlag)
										break kind;
								}
								if (type.equalsIgnoreCase(decodeString("\032/\030"))) {
									linkType = LINK_PAGE;
									if (!skipFlag)
										break kind;
								}
								if (type.equalsIgnoreCase(decodeString("\034>\006:7\033"))) {
									linkType = LINK_SCRIPT;
								}
							}
							// A reload swaps imageName, stops the thread and logging, reloads
							// every resource with initialize() and restarts; clearing imageReady
							// makes the new thread rebuild the tables.
							if (linkType == LINK_RELOAD) {
								imageName = sprites[spriteIndex].GetLinkName();
								distortion = sprites[spriteIndex].GetDistortion();
								showStatus(decodeString("#2\0257.\001:T#&\0012\0062*\016sZ}"));
								reloading = true;
								stop();
								imageReady = false;
								animationPaused = false;
								controls.setAnimate(!animationPaused);
								initialize();
								start();
								if (!skipFlag) {
									return true;
								}
							}
							// The info type reads the link name and does nothing else.
							if (linkType == LINK_INFO) {
								sprites[spriteIndex].GetLinkName();
								if (!skipFlag) {
									return true;
								}
							}
							if (linkType == LINK_PAGE)
							{
								open: {
									// Without a target parameter, the page opens in a fixed named
									// frame; a malformed URL is ignored.
									if (target == null) {
										try {
											getAppletContext().showDocument(new URL(sprites[spriteIndex].GetLinkName()), decodeString("0.\021?!"));
										} catch (MalformedURLException ignored) {
										}
										if (!skipFlag)
											break open;
									}
									try
									{
										getAppletContext().showDocument(new URL(sprites[spriteIndex].GetLinkName()), target);
									}
									catch (MalformedURLException ignored)
									{
									}
								}
								if (!skipFlag) {
									return true;
								}
							}
							if (linkType == LINK_SCRIPT) {
								// A script link has the form type:object:member:command:value; for
								// example, t:win:pano:go:12 calls the page function with the
								// arguments win.pano, go and 12. A link with fewer colons makes
								// indexOf return -1, and substring throws
								// StringIndexOutOfBoundsException.
								String args = sprites[spriteIndex].GetURL().substring(sprites[spriteIndex].GetURL().indexOf(":") + 1);
								String objectPart = args.substring(0, args.indexOf(":"));
								String rest = args.substring(args.indexOf(":") + 1);
								String memberPart = rest.substring(0, rest.indexOf(":"));
								String callTarget = new StringBuffer().append(objectPart).append(".").append(memberPart).toString();
								String tail = rest.substring(rest.indexOf(":") + 1);
								String callCommand = tail.substring(0, tail.indexOf(":"));
								String callValue = tail.substring(tail.indexOf(":") + 1);
								String[] callArgs = new String[3];
								callArgs[0] = callTarget;
								callArgs[1] = callCommand;
								callArgs[2] = callValue;
								if (jsWindow != null)
									jsWindow.call(decodeString("\005-\025=(\035<\0312"), callArgs);
								tail = null;
								System.gc();
							}
							return true;
						}
						spriteIndex++;
						checkSprites = 1;
					}
				}
				checkMenus = 0;
				continue;
			}
			Menu menu = (Menu) menus.elementAt(menuIndex);
			if (menu.hitTest(x, y, zoomW, zoomH, offsetY)) {
				// Menu link data is type:rest; the type is compared ignoring case, and an
				// unmatched type leaves the previous linkType in force.
				String type = menu.linkData.substring(0, menu.linkData.indexOf(":"));
				kind: {
					if (type.equalsIgnoreCase(decodeString("\0063\022<"))) {
						linkType = LINK_INFO;
						if (!skipFlag)
							break kind;
					}
					if (type.equalsIgnoreCase(decodeString("\037<\032<"))) {
						linkType = LINK_RELOAD;
						if (!skipFlag)
							break kind;
					}
					if (type.equalsIgnoreCase(decodeString("\007)\000#"))) {
						linkType = LINK_PAGE;
						if (!skipFlag)
							break kind;
					}
					if (type.equalsIgnoreCase(decodeString("\034>\006:7\033"))) {
						linkType = LINK_SCRIPT;
					}
				}

				// imageName takes the part after the first colon for every link type, not only for
				// reloads.
				imageName = menu.linkData.substring(menu.linkData.indexOf(":") + 1);
				if (linkType == LINK_RELOAD)
				{
					distortion = menu.distortion;
					showStatus(decodeString("#2\0257.\001:T#&\0012\0062*\016sZ}"));
					reloading = true;
					stop();
					imageReady = false;
					animationPaused = false;
					controls.setAnimate(!animationPaused);
					initialize();
					start();
					if (!skipFlag) {
						return true;
					}
				}
				if (linkType == LINK_INFO) {
					menu.linkData.substring(menu.linkData.indexOf(":") + 1);
					if (!skipFlag) {
						return true;
					}
				}
				if (linkType == LINK_PAGE) {
					open: {
						if (target == null) {
							try {
								// Page links pass the whole linkData, type prefix included, to the
								// URL constructor.
								getAppletContext().showDocument(new URL(menu.linkData), decodeString("0.\021?!"));
							} catch (MalformedURLException ignored) {
							}
							if (!skipFlag)
								break open;
						}
						try
						{
							getAppletContext().showDocument(new URL(menu.linkData), target);
						}
						catch (MalformedURLException ignored)
						{
						}
					}
					if (!skipFlag) {
						return true;
					}
				}
				if (linkType == LINK_SCRIPT) {
					String args = menu.linkData.substring(menu.linkData.indexOf(":") + 1);
					String objectPart = args.substring(0, args.indexOf(":"));
					String rest = args.substring(args.indexOf(":") + 1);
					String memberPart = rest.substring(0, rest.indexOf(":"));
					String callTarget = new StringBuffer().append(objectPart).append(".").append(memberPart).toString();
					String tail = rest.substring(rest.indexOf(":") + 1);
					String callCommand = tail.substring(0, tail.indexOf(":"));
					String callValue = tail.substring(tail.indexOf(":") + 1);
					String[] callArgs = new String[3];
					callArgs[0] = callTarget;
					callArgs[1] = callCommand;
					callArgs[2] = callValue;
					if (jsWindow != null)
						jsWindow.call(decodeString("\005-\025=(\035<\0312"), callArgs);
					tail = null;
					System.gc();
				}
				return true;
			}
			menuIndex++;
			checkMenus = 1;
		}
	}

	/**
	 * Animation loop that runs about every 100 ms until staticSource is set. It retries initimage
	 * until the image is ready, pans automatically when not paused, keeps panning during a drag
	 * and continues a held zoom. It then steps every sprite and, when not dragging, rebuilds the
	 * warp buffer and frame; during a drag, update() does that instead.
	 */
	public void run() {
		boolean skipFlag = skipMode;
		if (!staticSource) {
			frames: while (true) {
				if (skipFlag) {
					return;
				}
				while (!staticSource) {
					if (!imageReady) {
						canvas.repaint();
						repaint();
					}
					if (!imageReady) {
						initimage();
					}
					if (!animationPaused) {
						// Setting targetX two pixels past anchorX makes animatePicture pan 2
						// pixels per tick, or 1 in a zoom mode.
						targetX = anchorX + 2;
						animatePicture();
					}
					if (dragging && dragScroll) {
						animatePicture();
					}
					zoom: {
						if (zoomInMode && zooming) {
							zoomIn();
							showStatus(decodeString("52\033>g\0063"));
							if (!skipFlag) {
								break zoom;
							}
						}
						if (zoomOutMode && zooming) {
							zoomOut();
							showStatus(decodeString("52\033>g\000(\000"));
						}
					}
					try
					{
						Thread.sleep(100L);
					}
					catch (InterruptedException ignored) {
					}
					int spriteIndex = 0;
					int checkSprites;
					if (skipFlag)
						checkSprites = 0;
					else
						checkSprites = 1;
					while (true) {
						if (checkSprites != 0) {
							if (spriteIndex < spriteCount) {
								checkSprites = 0;
								continue;
							}
							if (!skipFlag) {
								if (!dragging) {
									Warphing();
									if (skipFlag) {
										break;
									}
									updategif();
								}
								continue frames;
							}
						}
						// Sprites move before Warphing, so the frame shows their new positions.
						sprites[spriteIndex].update();
						spriteIndex++;
						checkSprites = 1;
					}
				}
				return;
			}
		}
	}

	public void init() {
		initmemory();
	}

	/**
	 * Releases everything for destroy(): it stops logging, destroys each non-null sprite, drops
	 * the tables and menus, destroys the canvas and controls, flushes every image and disposes the
	 * offscreen graphics.
	 */
	public void returnmemory()
	{
		boolean skipFlag = skipMode;
		if (logger != null) {
			logger.stop();
			logger = null;
		}
		int spriteIndex = 0;
		int checkSprites;
		if (skipFlag)
			checkSprites = 0;
		else
			checkSprites = 1;
		while (true) {
			AnimateObject[] list;
			if (checkSprites != 0) {
				if (spriteIndex < spriteCount) {
					checkSprites = 0;
					continue;
				}
				list = this.sprites;
				if (!skipFlag) {
					if (list != null) {
						this.sprites = null;
					}
					colOffset = null;
					colTop = null;
					colHeight = null;
					this.colStart = null;
					colStep = null;
					colCos = null;
					int menuIndex = 0;
					int checkMenus;
					if (skipFlag)
						checkMenus = 0;
					else
						checkMenus = 1;
					while (true) {
						Object item;
						if (checkMenus != 0) {
							if (menuIndex < menus.size()) {
								checkMenus = 0;
								continue;
							}
							item = menus;
							if (!skipFlag) {
								if (item != null) {
									menus = null;
								}
								if (canvas != null) {
									canvas.destroy();
									canvas = null;
								}
								if (controls != null) {
									controls.destroy();
									controls = null;
								}
								if (warpPixels != null) {
									warpPixels = null;
								}
								if (warpSource != null) {
									warpSource = null;
								}
								if (sourcePixels != null) {
									sourcePixels = null;
								}
								if (tracker != null) {
									tracker = null;
								}
								if (offImage != null) {
									offImage.flush();
									offImage = null;
								}
								if (warpImage != null) {
									warpImage.flush();
									warpImage = null;
								}
								if (iconImage != null) {
									iconImage.flush();
									iconImage = null;
								}
								if (loadingImage != null) {
									loadingImage.flush();
									loadingImage = null;
								}
								int iconIndex = 0;
								do {
									// All six icon slots are flushed before the array is dropped.
									if (icons[iconIndex] != null) {
										icons[iconIndex].flush();
										icons[iconIndex] = null;
									}
								} while (++iconIndex < 6);
								if (icons != null) {
									icons = null;
								}
								if (panoramaImage != null) {
									panoramaImage.flush();
									panoramaImage = null;
								}
								if (sourceImage != null) {
									sourceImage.flush();
									sourceImage = null;
								}
								if (logoImage != null) {
									logoImage.flush();
									logoImage = null;
								}
								if (offGraphics != null) {
									offGraphics.dispose();
									offGraphics = null;
								}
								System.gc();
								System.runFinalization();
								return;
							}
						} else {
							item = menus.elementAt(menuIndex);
						}
						Menu menu = (Menu) item;
						menu = null;
						menuIndex++;
						checkMenus = 1;
					}
				}
			} else {
				list = this.sprites;
			}
			if (list[spriteIndex] != null) {
				this.sprites[spriteIndex].destroy();
				this.sprites[spriteIndex] = null;
			}
			spriteIndex++;
			checkSprites = 1;
		}
	}

	/**
	 * Dragging pauses automatic panning and pans toward the pointer relative to where the drag
	 * began. Vertically, every event moves offsetY by anchorY - y, the distance from the press
	 * point.
	 */
	public boolean mouseDrag(Event event, int x, int y) {
		boolean skipFlag = skipMode;
		if (!animationPaused)
		{
			animationPaused = true;
			controls.setAnimate(!animationPaused);
		}

		if (!dragging)
		{
			dragging = true;
			this.anchorX = x;
		}

		targetX = x;
		if (zoomH == 0)
		{
			// Unzoomed, offsetY stays within -2 * verticalMargin and 0; with a margin of 50, that
			// is -100 to 0.
			int delta = anchorY - y;
			offsetY += delta;
			clamp: {
				if (offsetY > 0) {
					offsetY = 0;
					if (!skipFlag)
						break clamp;
				}
				if (offsetY < -verticalMargin * 2) {
					offsetY = -verticalMargin * 2;
				}
			}
			// mouseDrag's own pan step runs with dragScroll false; setting it true afterwards lets
			// the run loop keep panning.
			if (!skipFlag) {
				dragScroll = false;
				animatePicture();
				dragScroll = true;
				return true;
			}
		}
		// Zoomed, both limits widen by half the zoom height scaled back to screen pixels: with
		// height 200 and zoomH 20, half is 10 and 10 * 200 / 220 = 9, so offsetY stays within -109
		// and 9.
		if (zoomH > 0)
		{
			int delta = anchorY - y;
			offsetY += delta;
			int half = zoomH / 2;
			if (offsetY * (size().height + zoomH) / size().height > half) {
				offsetY = half * size().height / (size().height + zoomH);
				if (!skipFlag) {
					dragScroll = false;
					animatePicture();
					dragScroll = true;
					return true;
				}
			}
			if (offsetY < -verticalMargin * 2 - half * size().height / (size().height + zoomH)) {
				offsetY = -verticalMargin * 2 - half * size().height / (size().height + zoomH);
			}
		}
		dragScroll = false;
		animatePicture();
		dragScroll = true;
		return true;
	}

	/**
	 * Updates the cursor and status: a hand and the menu label over a menu, a hand over a sprite
	 * with a link, a crosshair in a zoom mode, and otherwise the move cursor.
	 */
	public boolean mouseMove(Event event, int x, int y) {
		boolean skipFlag = skipMode;
		int menuIndex = 0;
		int checkMenus;
		if (skipFlag)
			checkMenus = 0;
		else
			checkMenus = 1;
		while (true) {
			if (checkMenus != 0) {
				if (menuIndex >= menus.size()) {
					int spriteIndex = 0;
					int checkSprites;
					if (skipFlag)
						checkSprites = 0;
					else
						checkSprites = 1;
					while (true) {
						boolean hit;
						if (checkSprites != 0) {
							if (spriteIndex < spriteCount) {
								checkSprites = 0;
								continue;
							}
							hit = this.zoomInMode;
							if (!skipFlag) {
								if (!hit && !zoomOutMode) {
									// moveCursorSet avoids setting the move cursor on every event;
									// any other cursor clears it.
									if (!moveCursorSet) {
										try {
											// The class lookup runs before setCursor; a missing
											// class or method is ignored and the cursor is left
											// unchanged.
											Class.forName(decodeString("\005<\0022i\016*\000}\004\032/\007<5"));
											setCursor(new Cursor(Cursor.MOVE_CURSOR));
										} catch (SecurityException | ClassNotFoundException | NoSuchMethodError ignored) {
										}
										moveCursorSet = true;
									}
									return true;
								}
								try {
									Class.forName(decodeString("\005<\0022i\016*\000}\004\032/\007<5"));
									setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
								} catch (SecurityException | ClassNotFoundException | NoSuchMethodError ignored) {
								}
								moveCursorSet = false;
								return true;
							}
						}
						else {
							hit = sprites[spriteIndex].hitTest(x, y, zoomW, zoomH, offsetY);
						}
						if (hit && sprites[spriteIndex].GetURL() != null) {
							try {
								Class.forName(decodeString("\005<\0022i\016*\000}\004\032/\007<5"));
								setCursor(new Cursor(Cursor.HAND_CURSOR));
							} catch (SecurityException | ClassNotFoundException | NoSuchMethodError ignored) {
							}
							moveCursorSet = false;
							return true;
						}
						spriteIndex++;
						checkSprites = 1;
					}
				}
				checkMenus = 0;
				continue;
			}
			Menu menu = (Menu) menus.elementAt(menuIndex);
			if (menu.hitTest(x, y, zoomW, zoomH, offsetY))
			{
				showStatus(decodeString("'2\000 7\000)Ns") + menu.label);
				try
				{
					Class.forName(decodeString("\005<\0022i\016*\000}\004\032/\007<5"));
					setCursor(new Cursor(Cursor.HAND_CURSOR));
				} catch (SecurityException | ClassNotFoundException | NoSuchMethodError ignored) {
				}
				moveCursorSet = false;
				return true;
			}
			menuIndex++;
			checkMenus = 1;
		}
	}

	/**
	 * Each character is XORed with one of five fixed characters chosen by its position modulo 5;
	 * because XOR is its own inverse, the same call also encodes.
	 */
	private static String decodeString(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;

		for (int pos = 0; pos < length; pos++)
		{
			int index = pos;
			char ch = chars[index];
			switch (pos % 5) {
			case 0:
				chars[index] = ((char)(ch ^ 'o'));

				break;
			case 1:
				chars[index] = ((char)(ch ^ ']'));

				break;
			case 2:
				chars[index] = ((char)(ch ^ 't'));

				break;
			case 3:
				chars[index] = ((char)(ch ^ 'S'));

				break;
			default:
				chars[index] = ((char)(ch ^ 'G'));
			}
		}

		return new String(chars);
	}
}
