/*
 * Bird sprite that wraps horizontally and bobs vertically between 0 and its start height.
 */
package f;

class BigBird extends AnimateObject	{


	BigBird(jpanorama panorama)	{
		super(panorama);
	}

	BigBird(int startX, int startY, jpanorama panorama, int speedX, int speedY){
		super(panorama);
	this.startX=startX;
	this.currentX=startX;
	this.startY=startY;
	this.currentY=startY;
	this.speedX=speedX;
	this.speedY=speedY;
	}

	/**
	 * Adding imageWidth first keeps x non-negative: x 2, speed -5 and width 1000 give 997.
	 */
	void update() {
			currentX = (currentX + speedX + panorama.imageWidth) % panorama.imageWidth;
			currentY = currentY + speedY;
			if (currentY < 0)	{
				speedY = 2;
				if (!jpanorama.skipMode)
    				return;
			}
			if (currentY >= startY)
				speedY = -2;
    }

}
