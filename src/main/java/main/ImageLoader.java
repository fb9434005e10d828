package main;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Image loading helpers.
 */
public final class ImageLoader {

	// preload icons
	public static Image[] icons = new Image[2];

	/**
	 * Creates an Image from the contents of a file.
	 * @param fileName The resource name of the image.
	 * @return An Image instance.
	 */
	public static Image loadImage(String fileName) {
		try {
			return Image.createImage(fileName);
		} catch (IOException ioe) {
			return null;
		}
	}

	/**
	 * Creates an Image from an input stream. The stream must be at the beginning
	 * of the raw image data. This method does not close the InputStream.
	 * @param in The InputStream to load from.
	 * @return An Image instance.
	 */
	public static Image loadImage(InputStream in) {
		try {
			return Image.createImage(in);
		} catch (IOException ioe) {
			return null;
		}
	}

	/**
	 * Loads icons.
	 */
	public static void loadIcons() {
		for (int i = 0; i < icons.length; ++i) {
			icons[i] = loadImage("/res/icon/"+i+".png");
		}
	}

}
