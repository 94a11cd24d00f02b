/*
 * Checks the applet's rules without a window: sprite movement on a panorama of a set size, the
 * icon a hotspot's link picks, and how a sprite's link is split. Each value is worked out by hand
 * from the start numbers.
 */
package f;

import static org.junit.Assert.assertEquals;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class RulesTest
{
	@Test
	public void birdsWrapRoundThePanoramaAndTheYachtTurnsAtItsRange()
	{
		jpanorama panorama = new jpanorama();
		panorama.imageWidth = 100;
		panorama.imageHeight = 50;
		SmallBird bird = new SmallBird(95, 48, panorama, 10, 5);
		bird.update();
		// 95 + 10 = 105 wraps modulo width 100 to 5, and 48 + 5 = 53 modulo height 50 to 3. Moving
		// the other way, -3 becomes 97 and -2 becomes 48.
		assertEquals(5, bird.currentX);
		assertEquals(3, bird.currentY);
		bird = new SmallBird(2, 1, panorama, -5, -3);
		bird.update();
		assertEquals(97, bird.currentX);
		assertEquals(48, bird.currentY);

		Yacht yacht = new Yacht(10, 20, panorama, 3, 0);
		yacht.range = 4;
		// The yacht reverses once it ends more than range 4 from its start of 10: 16 and 4 flip
		// the speed, while 13 and 7 do not.
		yacht.update();
		assertEquals(13, yacht.currentX);
		assertEquals(3, yacht.speedX);
		yacht.update();
		assertEquals(16, yacht.currentX);
		assertEquals(-3, yacht.speedX);
		yacht.update();
		yacht.update();
		yacht.update();
		assertEquals(7, yacht.currentX);
		assertEquals(-3, yacht.speedX);
		yacht.update();
		assertEquals(4, yacht.currentX);
		assertEquals(3, yacht.speedX);
	}

	@Test
	public void aHotspotsLinkWordPicksItsIconCell()
	{
		jpanorama panorama = new jpanorama();
		panorama.icons = new Image[6];
		for (int i = 0; i < 6; i++)
			panorama.icons[i] = new BufferedImage(2 * (i + 1), 2, BufferedImage.TYPE_INT_RGB);
		String[] links = { "info:text", "PANO:room2.png", "http://www.example.com/", "script:a:b:c:d" };
		// info: picks cell 0, pano: cell 1 even in capitals, script: cell 2 and http: cell 3. Any
		// other word gives half width 5, cell 4.
		int[] cells = { 0, 1, 3, 2 };
		for (int i = 0; i < links.length; i++)
			assertEquals(links[i], cells[i] + 1, new Menu(new Rectangle(), "", links[i], 0.9, panorama).getHalfWidth());
		assertEquals(5, new Menu(new Rectangle(), "", "other:x", 0.9, panorama).getHalfWidth());
	}

	@Test
	public void aSpritesLinkIsSplitIntoWordAndRest()
	{
		AnimateObject sprite = new AnimateObject();
		sprite.SetLink("url:http://www.example.com/yacht.html");
		assertEquals("url", sprite.GetLinkType());
		// The link is split at the first colon; GetURL() keeps the whole text.
		assertEquals("http://www.example.com/yacht.html", sprite.GetLinkName());
		assertEquals("url:http://www.example.com/yacht.html", sprite.GetURL());
	}
}
