/*
 * Holds one sprite drawn over the panorama: an image loaded relative to the panorama's document
 * base, an optional link split into type and name, and a position. Subclasses override update to
 * move currentX and currentY, while draw, GetX, GetY and hitTest read x and y instead. loadImage
 * must run first, because getWidth and getHeight, and through them GetX, GetY and hitTest,
 * dereference image.
 */
package f;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

class AnimateObject
{
	public int startX;
	public int startY;
	public int	currentX;
	public int	currentY;
    public  int x=0;
    public  int y=0;

    String trajectory;
    String fileName;
	String filePath;
	String linkType;
	String linkName;
	String url;
	boolean visible;
	int speedX;
	int speedY;

	double distortion;
	MediaTracker tracker;
	public Image image;
	public jpanorama panorama;


    public static boolean skipMode;


	AnimateObject() {
	    this.startX = 0;
	    this.startY = 0;
		currentX=0;
		currentY=0;
		image=null;
		visible=false;
		speedX=0;
		speedY=0;
		distortion=0.;
	}

    public void SetDistortion(double distortion)
    {
        this.distortion=distortion;
    }



	AnimateObject(jpanorama panorama) {
	    this.startX=0;
	    this.startY=0;
		currentX=0;
		currentY=0;
		image=null;
		this.panorama=panorama;
		visible=false;
		speedX=0;
		speedY=0;
		distortion=0.;
	}



	/**
	 * Starts the current position at the start point; image stays null and visible stays false
	 * until they are set elsewhere.
	 */
	AnimateObject(int startX, int startY, jpanorama panorama, int speedX, int speedY) {
	this.startX=startX;
	this.currentX=startX;
	this.startY=startY;
	this.currentY=startY;
		image=null;
		this.panorama=panorama;
		visible=false;
		this.speedX=speedX;
		this.speedY=speedY;
		distortion=0.;
	}

    public String GetLinkType()
    {
        return linkType;
    }

    public String GetLinkName()
    {
        return linkName;
    }

    public String GetURL()
    {
        return url;
    }

    public double GetDistortion()
    {
        return distortion;
    }


	public void destroy() {
        tracker=null;
		if (image != null) {
			image.flush();
			image=null;
		}
		java.lang.System.gc();
	}


	/**
	 * Turns the center x into a left edge: with x 200 and a 40-pixel-wide image it returns 180.
	 */
	public int GetX()
	{
		return x - getWidth()/2;
	}

	public int GetY()
	{
		return y - getHeight()/2;
	}

	void update() {
	}


	void loadImage() {
		URL url;
		tracker = new MediaTracker(panorama);
		image=null;
		try {
			url=panorama.getDocumentBase();
			if (filePath != null)
				url = new URL(_xorDecode("(H`Nwo\023")+url.getHost()+filePath);
			image = panorama.getImage(url, fileName);
			tracker.addImage(image, 3);
			// Blocks until the image registered under ID 3 has loaded or failed.
			tracker.waitForID(3);
		}
		catch(Throwable t){
			System.out.println(_xorDecode("\003]zP\"4\034xQ,$\034gN?)Hq\036$-]s["));
			return;
		}
        tracker=null;
        java.lang.System.gc();
        java.lang.System.runFinalization();
	}

	/**
	 * Image.getHeight returns -1 while the height is still unknown.
	 */
	public int getHeight() {
		return image.getHeight(panorama);
	}

	public void SetTrajectory(String tr)
	{
		trajectory=tr;
	}

	public int getWidth() {
		return image.getWidth(panorama);
	}

    /**
     * Splits at the first colon: "page:intro" gives type "page" and name "intro". Text with no
     * colon makes substring(0, -1) throw, and null leaves all three fields unchanged.
     */
    public void SetLink(String link)
    {
        if (link!=null)    {
            url=link;
            linkType=link.substring(0,link.indexOf(":"));
		    linkName=link.substring(link.indexOf(":")+1);
        }
    }

	public void SetFile(String filePath, String fileName)	{
        this.filePath=filePath;
		this.fileName=fileName;
	}



	/**
	 * Compares the click with the sprite box stretched by ddx and ddy; hidden sprites never hit.
	 * With panel width 400, ddx 40, GetX 100 and a 20-pixel image, x must lie between
	 * 100*440/400-20 = 90 and 120*440/400-20 = 112.
	 */
	boolean hitTest(int x, int y, int ddx, int ddy, int offsetY) {
			int w = panorama.size().width;
			int h = panorama.size().height;
			if (!visible)
				return false;
			if (x < this.GetX()*(w+ddx)/w - ddx/2 || x > (this.GetX() + this.getWidth())*(w+ddx)/w -  ddx/2)
				return false;
			if (y - panorama.topMargin / 2 < (offsetY + this.GetY())*(h+ddy)/h -  ddy/2
				|| y - panorama.topMargin / 2 > (offsetY + this.GetY() + this.getHeight())*(h+ddy)/h -  ddy/2)
				return false;
			return true;
	}
	public void draw(Graphics g, int xcor, int ycor)	{
		if (image != null) {
			g.drawImage(image, x - getWidth()/2 + xcor, y - getHeight()/ 2 + ycor, null);
		}
	}

		 // Decodes an XOR-obfuscated string.
		 private static String _xorDecode(String value) {
		        char[] carray = value.toCharArray();
		        int length = carray.length;

		        for (int i = 0; i < length; i++) {
		            int index = i;
		            char source = carray[index];
		            // Each character is XORed with a mask picked by its index modulo 5, so running
		            // it twice returns the input; the masks here differ from the other files'
		            // decoders.
		            int modulo = i % 5;
		            int mask;
		            switch (modulo) {
		            case 1:
		                mask = 60;
		                break;
		            case 2:
		                mask = 20;
		                break;
		            case 3:
		                mask = 62;
		                break;
		            case 4:
		                mask = 77;
		                break;
		            default:
		                mask = 64;
		                break;
		            }
		            carray[index] = (char)(source ^ mask);
		        }

		        return new String(carray);
		    }
}
