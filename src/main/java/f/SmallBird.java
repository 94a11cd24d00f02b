/*
 * Bird sprite that drifts at constant speed, wrapping on both axes.
 */
package f;

class SmallBird extends AnimateObject {


	SmallBird(jpanorama panorama) {
		super(panorama);
	}

	SmallBird(int startX, int startY, jpanorama panorama, int speedX, int speedY){
                super(panorama);
	this.startX=startX;
	this.currentX=startX;
	this.startY=startY;
	this.currentY=startY;
	this.speedX=speedX;
	this.speedY=speedY;
	}
        /**
         * With imageHeight 500, y 498 and speedY 5, the new y is 503 % 500 = 3.
         */
        void update() {
			currentX = (currentX + speedX + panorama.imageWidth) % panorama.imageWidth;
			currentY = (currentY + speedY + panorama.imageHeight) % panorama.imageHeight;
    }

}
