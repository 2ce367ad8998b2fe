/*
 * Shows a banner image centred on the screen with one sprite frame drawn over it, and asks Level
 * to clear it once ticks totalling 1500 have been counted down.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Banner {
	private Sprite sprite;
	private Image image;
	private int x, y, timeLeft = 1500;

	public Banner(Image image, int frameWidth, int frameHeight, int frame, int type) {
		sprite = new Sprite(image, frameWidth, frameHeight);
		sprite.setFrame(frame);
		// Only types 0 and 1 pick an image; the centring below needs one.
		switch (type) {
			case 0: this.image = ImageCache.loadImage(56); break;
			case 1: this.image = ImageCache.loadImage(57); break;
		}
		this.x = GameScreen.screenWidth()/2 - this.image.getWidth()/2;
		this.y = Level.canvas.getHeight()/2 - this.image.getHeight()/2;
		// Centres the sprite frame on the point 68,41 inside the banner image.
		this.sprite.setPosition(x + 68 - frameWidth/2, y + 41 - frameHeight/2);
	}

	public final void tick(int ms){
		timeLeft -= ms;
		if(timeLeft <= 0) Level.clearBanner();
	}

	public final void draw(Graphics g) {
		g.drawImage(this.image, x, y, 0);
		sprite.paint(g);
	}

}
