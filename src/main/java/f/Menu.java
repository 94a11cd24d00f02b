/*
 * Clickable marker for one link on the panorama. The constructor takes the link type from the text
 * before the first colon and sizes the marker from the matching icon in panorama.icons, else 10 by
 * 10; setPosition places its top-left corner, draw paints the icon or a filled oval there, and
 * hitTest checks a point against the same box after the panorama's stretch. halfWidth and
 * halfHeight feed all three, so icons should be loaded before construction for the box to match
 * the drawn icon.
 */
package f;

import java.awt.Graphics;
import java.awt.Rectangle;

class Menu  {


	jpanorama 	panorama;
	Rectangle 	bounds;
	String 		label;
	String 		linkData;
	String type;
	double distortion;
	/**
	 * x and y are the marker's top-left corner; draw skips the marker while either is -1.
	 */
	int x, y, halfWidth, halfHeight;
	public int offsetX;
	public int offsetY;


	void setPosition(int X, int Y)	{
		x =X;
		y =Y;
	}

	/**
	 * The offsetY parameter shadows the field of the same name. Worked case on x: panel width 400,
	 * ddx 40, x 100 and halfWidth 10 accept X from 90 to 112.
	 */
	boolean hitTest(int X, int Y, int ddx, int ddy, int offsetY) {
			int w = panorama.size().width;
			int h = panorama.size().height;
			if (X < x*(w+ddx)/w - ddx/2 || X > (x + halfWidth*2)*(w+ddx)/w -  ddx/2)
				return false;
			// Half of topMargin is taken off Y before comparing with the scaled vertical range.
			if (Y - panorama.topMargin / 2 < (offsetY + y)*(h+ddy)/h -  ddy/2
				|| Y - panorama.topMargin / 2 > (offsetY + y + halfHeight*2)*(h+ddy)/h -  ddy/2)
				return false;
			return true;
	}


	void draw(Graphics g, int xcor, int ycor) {
        // With skipMode off the first matching type draws and returns; with it on, each matching
        // block also fills an oval and execution falls through to the final oval.
        boolean skipFlag = jpanorama.skipMode;

		// Only -1 hides the marker; the constructor's -100 does not.
		if ((x == -1)||(y ==-1))
			return;
        // Draws the type's icon at the corner, or a 2*halfWidth by 2*halfHeight oval in the
        // current color when that icon slot is null.
        if (type.equalsIgnoreCase(_xorDecode("1}kF")))
        {
            if (panorama.icons[0] != null) {
				g.drawImage(panorama.icons[0],
                            x + xcor, y + ycor, panorama);
                if (skipFlag)
                 g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
			}
			else
                g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
                if (!skipFlag)
    			return;
		}
        if (type.equalsIgnoreCase(_xorDecode("(rcF")))
        {
            if (panorama.icons[1] != null) {
				g.drawImage(panorama.icons[1],
                            x + xcor, y + ycor, panorama);
                if (skipFlag)
                 g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
			}
			else
                g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
                if (!skipFlag)
    			return;
		}
        // This type uses icons[3] and the next one icons[2], the same mapping the constructor uses
        // for sizing.
        if (type.equalsIgnoreCase(_xorDecode("0gyY")))
        {
            if (panorama.icons[3] != null) {
				g.drawImage(panorama.icons[3],
                            x + xcor, y + ycor, panorama);
                if (skipFlag)
                 g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
			}
			else
                g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
                if (!skipFlag)
    			return;
		}
        if (type.equalsIgnoreCase(_xorDecode("+p\177@V,")))
        {
            if (panorama.icons[2] != null) {
				g.drawImage(panorama.icons[2],
                            x + xcor, y + ycor, panorama);
                if (skipFlag)
                 g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
			}
			else
                g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
                if (!skipFlag)
    			return;
		}
        if (type.equalsIgnoreCase(_xorDecode("5rdER7")))
        {
            if (panorama.icons[4] != null) {
				g.drawImage(panorama.icons[4],
                            x + xcor, y + ycor, panorama);
                if (skipFlag)
                 g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
			}
			else
                g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
                if (!skipFlag)
    			return;
		}
        if (type.equalsIgnoreCase(_xorDecode(">g}")))
        {
            if (panorama.icons[5] != null) {
				g.drawImage(panorama.icons[5],
                            x + xcor, y + ycor, panorama);
                if (skipFlag)
                 g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
			}
			else
                g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
                if (!skipFlag)
    			return;
		}
        // Reached for a type that matches none of the six names.
        g.fillOval(x + xcor, y + ycor, 2*halfWidth, 2*halfHeight);
	}


	Menu(Rectangle rectangle, String labelText, String linkText, double distortion, jpanorama panorama) 	{
		boolean skipFlag = jpanorama.skipMode;
		bounds = rectangle;
		label = labelText;
		linkData = linkText;
		this.distortion = distortion;
		x=-100;
		y=-100;
		// With no colon in linkText, indexOf gives -1 and substring throws, so every link needs a
		// type prefix.
		type=linkData.substring(0,linkData.indexOf(":"));
		this.panorama=panorama;
		// Default half sizes of 5 give a 10 by 10 box for types with no icon.
		halfWidth = halfHeight=5;
		if (type.equalsIgnoreCase(_xorDecode("1}kF")))
		{
			if (panorama.icons[0] != null) {
				// Integer halving drops odd pixels: a 21-pixel icon gives halfWidth 10 and a
				// 20-pixel box, and an icon not yet loaded reports -1, giving 0.
				halfWidth = panorama.icons[0].getWidth(panorama) / 2;
				halfHeight = panorama.icons[0].getHeight(panorama) / 2;
			}
			if (!skipFlag)
    			return;
		}
		if (type.equalsIgnoreCase(_xorDecode("(rcF")))
		{
			if (panorama.icons[1] != null) {
				halfWidth = panorama.icons[1].getWidth(panorama) / 2;
				halfHeight = panorama.icons[1].getHeight(panorama) / 2;
			}
			if (!skipFlag)
    			return;
		}
		if (type.equalsIgnoreCase(_xorDecode("0gyY")))
		{
			if (panorama.icons[3] != null) {
				halfWidth = panorama.icons[3].getWidth(panorama) / 2;
				halfHeight = panorama.icons[3].getHeight(panorama) / 2;
			}
			if (!skipFlag)
    			return;
		}
		if (type.equalsIgnoreCase(_xorDecode("+p\177@V,")))
		{
			if (panorama.icons[2] != null) {
				halfWidth = panorama.icons[2].getWidth(panorama) / 2;
				halfHeight = panorama.icons[2].getHeight(panorama) / 2;
			}
			if (!skipFlag)
    			return;
		}
		if (type.equalsIgnoreCase(_xorDecode("5rdER7")))
		{
			if (panorama.icons[4] != null) {
				halfWidth = panorama.icons[4].getWidth(panorama) / 2;
				halfHeight = panorama.icons[4].getHeight(panorama) / 2;
			}
			if (!skipFlag)
    			return;
		}
		// The last type needs no early return because nothing follows it.
		if (type.equalsIgnoreCase(_xorDecode(">g}")))
		{
			if (panorama.icons[5] != null) {
				halfWidth = panorama.icons[5].getWidth(panorama) / 2;
				halfHeight = panorama.icons[5].getHeight(panorama) / 2;
			}
		}


	}
	int getHalfHeight()	{
		return halfHeight;
	}
	int getHalfWidth(){
		return halfWidth;
	}

	 // Decodes an XOR-obfuscated string.
	 private static String _xorDecode(String value) {
	        char[] carray = value.toCharArray();
	        int length = carray.length;

	        for (int i = 0; i < length; i++) {
	            int index = i;
	            char source = carray[index];
	            // Masks cycle through five values by index, so type names are compared after this
	            // class's own decoding.
	            int modulo = i % 5;
	            int mask;
	            switch (modulo) {
	            case 1:
	                mask = 19;
	                break;
	            case 2:
	                mask = 13;
	                break;
	            case 3:
	                mask = 41;
	                break;
	            case 4:
	                mask = 38;
	                break;
	            default:
	                    mask = 88;
	                break;
	            }
	            carray[index] = (char)(source ^ mask);
	        }

	        return new String(carray);
	    }

}
