/*
 * Toolbar of 24-pixel buttons cut from one banner image. setImage loads the banner once as a class
 * resource and slices it into 14 images; paint draws slice 0 as the expand toggle and, while
 * expanded, buttons 1 to 7 with the slice onTable or offTable picks for each state. mouseDown maps
 * a click to a button, updates buttonStates and calls the matching panorama action, while
 * setAnimate and enableAudio set states 6 and 5 from outside. Nothing is drawn until setImage has
 * loaded the banner.
 */
package f;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.io.InputStream;

public class gui extends Panel
{

	Image 		banner;
	private Color 		background=Color.white;
	private int 		width=0;
	private int 		height=0;


	Image 		buttonImages[];
	/**
	 * Map each button index to a banner slice: button 4 shows slice 4 when on and 10 when off,
	 * while button 7 shows 6 either way.
	 */
	int 		onTable[]={0,1,2,3,4,5,13,6},offTable[]={0,7,8,9,10,11,12,6};
	jpanorama 	panorama;
	/**
	 * Slot 0 true means the toolbar is expanded; button 1 starts off.
	 */
	boolean 	buttonStates[] = { false,true,true,true,true,true,true,true };
	Cursor 		savedCursor;


	  /**
	   * Saves the cursor so mouseExit can restore it.
	   */
	  public final boolean mouseEnter(Event evt, int X, int Y) {
			 savedCursor=getCursor();
			 setCursor(new Cursor(Cursor.HAND_CURSOR));
			 return true;
	  }

	  public void setAnimate(boolean mode) {
			buttonStates[6]=mode;
			repaint();
	  }

	  public final boolean mouseExit(Event evt, int X, int Y) {
		 setCursor(savedCursor);
		 return true;
	  }

	  /**
	   * The audio button's state changes only here, since mouseDown ignores clicks on button 5.
	   */
	  public void enableAudio(boolean mode) {
			buttonStates[5]=mode;
			repaint();
	  }

	public gui(jpanorama panorama, int width, int height)	{
		this.panorama=panorama;
		this.width=width;
		this.height=height;
	}

	public void paint(Graphics g) {

		if (panorama == null) return;
		if (banner != null) {
			g.drawImage(buttonImages[0], 0,0, this);
			if (buttonStates[0] == false) return;
			for(int i=1;i<8;i++)
				g.drawImage(buttonImages[buttonStates[i] ? onTable[i] : offTable[i]], 24*i, 0, this);
		}
	}


	public void destroy() {
		int i=0;
		while(true){
			if (buttonImages[i] != null) {
				buttonImages[i].flush();
				buttonImages[i]=null;
			}
			if (++i >= 14)
				break;
		}
		buttonImages=null;
	    if (banner != null) {
		    banner.flush();
		    banner=null;
	    }
		java.lang.System.gc();
        java.lang.System.runFinalization();
	}



	public void update(Graphics g) {
		paint(g);
	}

	public final boolean mouseDown(Event evt, int X, int Y) {
		boolean skipFlag = jpanorama.skipMode;
		// Clicks are ignored while the panel has no height.
		if (size().height <= 0) return true;
        int buttonSize = 24;
        // Buttons are 24 pixels wide, so X 50 selects button 2.
        int button=X/buttonSize;
        // Sets all three true so the toggle below clears only the clicked one: clicking 2 leaves 1
        // and 3 on and 2 off.
        if (button >= 1 && button <= 3)     {  // zoom and move buttons
            int i1=1;
            do{ buttonStates[i1] = true;}
            while(++i1<=3);
        }else if(button == 5)
            return true;
        else if (button == 0)    {  // collapse or expand the toolbar
            buttonStates[0]=!buttonStates[0];
            // Expanded width is 8 buttons, 192 pixels; collapsed shows only the 24-pixel toggle.
            setSize(buttonStates[button] ? buttonSize*8 : buttonSize,buttonSize);
            return true;
        }
        buttonStates[button]=!buttonStates[button];
        // Repaints only when the on and off slices differ, so button 7 never triggers one here.
        if (onTable[button]!=offTable[button]) repaint();
        // With skipMode off each case runs one panorama action; with it on, cases fall through and
        // run every later action until case 7 returns.
        switch(button){
            case 1:
				panorama.zoomoutmenu();
                if (!skipFlag)
    			break;
            case 2:
                panorama.zoominmenu();
                if (!skipFlag)
    			break;
            case 3:
                panorama.movemenu();
                if (!skipFlag)
    			break;
            case 4:
                panorama.targetmenu();
                if (!skipFlag)
    			break;
            case 5:
                panorama.audiomenu();
                if (!skipFlag)
    			break;
            case 6:
                panorama.animatemenu();
                if (!skipFlag)
    			break;
            case 7:
                panorama.infomenu();
                if (skipFlag)
                    return true;
				break;
			default:
				return true;
		}
		// The info button is forced back on after each click.
		if (button == 7) {
			buttonStates[button] = true;
			repaint();
		}
	    return true;
	}

	public boolean mouseDrag(Event evt, int X, int Y) {
			return true;
	}


	/**
	 * Only the first call loads, because buttonImages is allocated before the banner; after a
	 * failed load the slots stay null and later calls do not retry.
	 */
	public void setImage(String file) {
		if (buttonImages== null) {
		    this.buttonImages = new Image[14];
		    MediaTracker tracker = new MediaTracker(panorama);
		    // The resource is looked up relative to this class; a missing one gives a null stream
		    // and a NullPointerException caught below.
		    try (InputStream stream = this.getClass().getResourceAsStream(file)) {
			    byte[] tab = stream.readAllBytes();
			    banner = Toolkit.getDefaultToolkit().createImage(tab, 0, tab.length);
			    tracker.addImage(banner, 0);
			    tracker.waitForID(0);
			    tab=null;
		    	System.gc();
		    	java.lang.System.runFinalization();
		    }
		    catch (Exception ex) {
				System.out.println(_xorDecode("\035\0066UV*G4TX:G,TV2\0059I\003~")
						+ ex);
			    return;
		    }
		    if (tracker.statusID(0, false) == MediaTracker.COMPLETE) {
				// slice the banner into 24x24 button images
				for (int i = 0; ; i++) {
				    // Slice i starts at x 24*i, so slice 13 starts at 312 and the banner must be
				    // at least 336 pixels wide.
				    CropImageFilter crop = new CropImageFilter(0+i*24, 0, 24, 24);
					FilteredImageSource filteredImage = new FilteredImageSource(banner.getSource(), crop);
					this.buttonImages[i] = createImage(filteredImage);
					tracker.addImage(this.buttonImages[i], 1);
					filteredImage=null;
					crop=null;
			    	System.gc();
			    	java.lang.System.runFinalization();
					if (i + 1 >= 14) break;
				}
			    try {
				    // Waits for all 14 slices, registered under ID 1.
				    tracker.waitForID(1);
			    }
			    catch (InterruptedException ex1) {
					System.out.println(_xorDecode("\012\0107W[?\025xRW*\002*IL.\023=_\003~")
							+ ex1);
				    return;
			    }
		    }
		    else
				System.out.println(_xorDecode("\012\0107W[?\025xUV*G4TX:\002<"));
	    }
	}
	 // Decodes an XOR-obfuscated string.
	 private static String _xorDecode(String value) {
	        char[] carray = value.toCharArray();
	        int length = carray.length;

	        for (int i = 0; i < length; i++) {
	            int index = i;
	            char source = carray[index];
	            int modulo = i % 5;
	            int mask;
	            switch (modulo) {
	            case 1:
	                mask = 103;
	                break;
	            case 2:
	                mask = 88;
	                break;
	            case 3:
	                mask = 59;
	                break;
	            case 4:
	                mask = 57;
	                break;
	            default:
	                    mask = 94;
	                break;
	            }
	            carray[index] = (char)(source ^ mask);
	        }

	        return new String(carray);
	    }
}
