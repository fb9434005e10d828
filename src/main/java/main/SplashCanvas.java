package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SplashCanvas extends Canvas {

	// instance
	private static SplashCanvas instance;

	public static SplashCanvas getInstance() {
		return instance;
	}

	// font
	private static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

	// images
	private Image splashImage;
	private Image logoImage;
	private Image repeatImage;
	// text
	private String text;

	/**
	 * Creates a splash screen
	 */
	public SplashCanvas() {
		instance = this;
		text = null;
		// The splash image is stored inverted like the ticker text and is decoded through
		// InvertingInputStream.
		setFullScreenMode(true);
		// load splash images
		splashImage = ImageLoader.loadImage(new InvertingInputStream("".getClass().getResourceAsStream("/res/thanbaiks.pak")));
		logoImage = ImageLoader.loadImage("/res/logo.jpg");
		repeatImage = ImageLoader.loadImage("/res/repeat.jpg");
	}

	/**
	 * Sets text that is shown instead of the splash image.
	 * @param text The text to set
	 */
	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * Paints the images.
	 * @param g The graphics context
	 */
	protected final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(logoImage, getWidth()/2, 0, Graphics.HCENTER | Graphics.TOP);
		// draw repeatImage along the top, outward from the middle to both sides
		for (int i = 0; i <= (getWidth()-80)/230; ++i) {
			g.drawImage(repeatImage, (getWidth()-80)/2-i*230, -2, Graphics.RIGHT | Graphics.TOP);
			g.drawImage(repeatImage, (getWidth()+80)/2+i*230, -2, Graphics.LEFT | Graphics.TOP);
		}
		// draw repeatImage rotated along the bottom edge
		for (int i = 0; i <= getWidth()/230; ++i) {
			g.drawRegion(repeatImage, 0, 0, repeatImage.getWidth(), repeatImage.getHeight(), Sprite.TRANS_ROT180, i*230, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
		}
		// Null text shows the splash image; any set text replaces it until set back to null.
		if (text == null)
			g.drawImage(splashImage, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
		else {
			g.setFont(font);
			g.setColor(0x000000);
			g.drawString(text, getWidth()/2, getHeight()/2, Graphics.BASELINE | Graphics.HCENTER);
		}
	}

	/**
	 * Starts loading resources.
	 */
	protected final void startLoading() {
		new StartupThread().start();
	}

}
