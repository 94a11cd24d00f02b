/*
 * Double-buffered panel that shows one image, optionally shifted and stretched, or a centered
 * loading picture with two text lines when no image is set. Each image setter stores the image and
 * its geometry, creates the offscreen buffer on first use, and calls repaint; paint then scales
 * the image into the buffer and copies the buffer to the screen. The buffer keeps the size it was
 * created with, and destroy releases buffer, graphics and both images.
 */
package f;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.ImageObserver;

public class ImgCanvas extends Panel implements ImageObserver
{

	Image image;
	private Color background=Color.white;
	private int bWidth=0;
	private int bHeight=0;
	/**
	 * Every image setter creates this buffer and bufferGraphics before storing a non-null image,
	 * which paint relies on.
	 */
	private Image ibuffer=null;
	private Graphics bufferGraphics;
	private int vOffsetX=0;
	private int vOffsetY=0;
	private int vOffsetX3=0;
	private int vOffsetY3=0;
	private int vOffsetX2=0;
	private int vOffsetY2=0;
	private int extraWidth=0;
	private int extraHeight=0;

	private Image loadingImage = null;
	jpanorama panorama = null;

	public ImgCanvas(jpanorama panorama)
	{
		this.panorama = panorama;
	}


	public void paint(Graphics g) {
        if (image != null)
        {
            // With a 400x300 buffer, extra 40x30 and offsets -20,-15 the image is drawn 440x330
            // from (-20,-15), cropping 20 pixels on each side and 15 at top and bottom.
            bufferGraphics.drawImage(image,
                                     vOffsetX,
                                     vOffsetY,
                                     bWidth + extraWidth,
                                     bHeight + extraHeight,
                                     panorama);
			// Copying the finished buffer in one call keeps partly drawn frames off the screen.
			g.drawImage(ibuffer, 0, 0, panorama);
            // With skipMode off a set image hides the loading screen; with it on the loading
            // screen is drawn over it.
            if (!jpanorama.skipMode)
    			return;

        }

		if (loadingImage != null) {

			g.drawImage(loadingImage,
						(panorama.size().width - loadingImage.getWidth(panorama)) / 2,
						(panorama.size().height - loadingImage.getHeight(panorama)) / 2,
						panorama);
			g.setColor(Color.white);
			// Text sits below the loading image: with a 400x300 panel and a 100x50 image the image
			// is at (150,125) and the two lines start at (145,195) and (100,215).
			g.drawString(_xorDecode("1Fi2b\023N(&j\023Fz7f\034"),
						(panorama.size().width - 110) / 2,
						(panorama.size().height - loadingImage.getHeight(panorama)) / 2 + loadingImage.getHeight(panorama) + 20);
			g.drawString(_xorDecode("-Em7x\030\011\1777b\011\005(\"c\030\011a;j\032L(?x]Eg7o\024Go"),
						(panorama.size().width - 200) / 2,
						(panorama.size().height - loadingImage.getHeight(panorama)) / 2 + loadingImage.getHeight(panorama) + 40);
		}
	}
    /**
     * After this, paint shows nothing until a setter runs again and builds a new buffer at the
     * size that setter picks.
     */
    public void destroy(){
        if (ibuffer!=null)
		{
            ibuffer.flush();
            ibuffer=null;
        }
		if (bufferGraphics!=null)
		{
			bufferGraphics.dispose();
			bufferGraphics=null;
		}
		if (loadingImage!=null)
		{
			loadingImage.flush();
			loadingImage=null;
		}
        if (image!=null)
		{
            image.flush();
            image=null;
        }

		java.lang.System.gc();
		java.lang.System.runFinalization();
	}

	 /**
	  * Shows img stretched by extraWidth and extraHeight and shifted by the offsets, keeping any
	  * existing buffer.
	  */
	 public void setZoomedImage(
			 Image img,
			 int extraWidth,
			 int extraHeight,
			 int offsetX,
			 int offsetY) {
		 vOffsetX = offsetX;
		 vOffsetY = offsetY;
		 // The panel size is read only here, on first use; a later resize keeps the old buffer.
		 if (this.ibuffer == null) {
			 bWidth = size().width;
			 bHeight = size().height;
			 this.ibuffer = this.createImage(bWidth, bHeight);
			 this.bufferGraphics = ibuffer.getGraphics();
		 }
		 image = img;
		 vOffsetX3 = 0;
		 vOffsetY3 = 0;
		 vOffsetX2 = 0;
		 vOffsetY2 = 0;
		 this.extraWidth = extraWidth;
		 this.extraHeight = extraHeight;
		 repaint();
	 }

	/**
	 * Calls paint directly, skipping the background clear that the default update does before
	 * painting.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void setImage(Image img) {
		vOffsetX=0;
		vOffsetY=0;
		if (ibuffer == null) {
			bWidth = size().width;
			bHeight = size().height;
			ibuffer = this.createImage(bWidth, bHeight);
			bufferGraphics = ibuffer.getGraphics();
		}
		image = img;
		vOffsetX3=0;
		vOffsetY3=0;
		vOffsetX2=0;
		vOffsetY2=0;
		extraWidth=0;
		extraHeight=0;
		repaint();
	}

	public void setImage(Image img, int offsetX, int offsetY) {
		vOffsetX=offsetX;
		vOffsetY=offsetY;
		if (ibuffer == null) {
			bWidth = size().width;
			bHeight = size().height;
			ibuffer = this.createImage(bWidth, bHeight);
			bufferGraphics = ibuffer.getGraphics();
		}
		vOffsetX3=0;
		vOffsetY3=0;
		vOffsetX2=0;
		vOffsetY2=0;
		this.image = img;
		extraWidth=0;
		extraHeight=0;
		repaint();
	}

	/**
	 * bufferWidth and bufferHeight take effect only when no buffer exists yet.
	 */
	public void setImage(Image img, int offsetX, int offsetY, int bufferWidth, int bufferHeight) {
		vOffsetX=offsetX;
		vOffsetY=offsetY;
		if (ibuffer == null) {
			bWidth = bufferWidth;
			bHeight = bufferHeight;
			ibuffer = this.createImage(bWidth, bHeight);
			bufferGraphics = ibuffer.getGraphics();
		}
		this.image = img;
		vOffsetX3=0;
		vOffsetY3=0;
		vOffsetX2=0;
		vOffsetY2=0;
		extraWidth=0;
		extraHeight=0;
		repaint();
	}

	public void setLoadingImage(Image img) {
		loadingImage = img;
		repaint();
	}


	/**
	 * Draws img at the buffer origin with no stretch.
	 */
	public void setImage2(Image img, int bufferWidth, int bufferHeight, int offsetX, int offsetY) {
		vOffsetX=0;
		vOffsetY=0;
		if (ibuffer == null) {
			bWidth = size().width;
			bHeight = size().height;
			ibuffer = this.createImage(bWidth, bHeight);
			bufferGraphics = ibuffer.getGraphics();
		}
		image = img;
		vOffsetX3=bufferWidth;
		vOffsetY3=bufferHeight;
		vOffsetX2=offsetX;
		vOffsetY2=offsetY;
		extraWidth=0;
		extraHeight=0;
		repaint();
	}




	 // Decodes an XOR-obfuscated string.
	 private static String _xorDecode(String value) {
	        char[] carray = value.toCharArray();
	        int length = carray.length;

	        for (int i = 0; i < length; i++) {
	            int index = i;
	            char source = carray[index];
	            // Same XOR-by-position scheme as the other decoders but with its own five masks,
	            // so its strings only decode correctly here.
	            int modulo = i % 5;
	            int mask;
	            switch (modulo) {
	            case 1:
	                mask = 41;
	                break;
	            case 2:
	                mask = 8;
	                break;
	            case 3:
	                mask = 86;
	                break;
	            case 4:
	                mask = 11;
	                break;
	            default:
	                    mask = 125;
	                break;
	            }
	            carray[index] = (char)(source ^ mask);
	        }

	        return new String(carray);
	    }


}
