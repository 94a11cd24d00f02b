package f;

/**
 * Moves back and forth around its start position, reversing direction
 * when it reaches the edge of its range.
 */
class Yacht extends AnimateObject	{


	Yacht(jpanorama panorama) {
		super(panorama);
	}


	Yacht(int startX, int startY, jpanorama panorama, int speedX, int speedY)	{
        super(panorama);
	    this.startX=startX;
	    this.currentX=startX;
	    this.startY=startY;
        this.currentY=startY;
	    this.range=0;
	    this.speedX=speedX;
	    this.speedY=speedY;

	}

	int range;
    void update() {
			currentX = currentX + speedX;
			if (currentX <= startX - range || currentX >= startX + range)	{
				speedX = -speedX;
			}
			currentY = currentY + speedY;
			if (currentY <= startY - range || currentY >= startY + range)
				speedY = -speedY;
           }

}
