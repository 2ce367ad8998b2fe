/*
 * Images are loaded lazily from bundled resources by integer id and kept in a static Hashtable
 * keyed by boxed ids. The constructor must run first, because it creates the table that loadImage
 * and clearCache use. On a hit, the cached Image is returned. On a miss, memory is collected if it
 * runs low, the resource mapped to the id is decoded and the result is stored. Ids with no case
 * leave the image null, which Hashtable.put rejects with NullPointerException, so they get the
 * same 1x1 fallback as a failed decode.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	/**
	 * The table is static and shared by every caller. Constructing another ImageCache replaces it
	 * and drops all cached images.
	 */
	static Hashtable cache;
	/* Constructor */
	public ImageCache() { cache = new Hashtable(40); }
	/**
	 * Cleared entries are decoded again from their resource on the next loadImage.
	 */
	static void clearCache() { cache.clear(); }
	static Image loadImage(final int id) {
		// Integer keys match by value, so a freshly boxed id finds an earlier entry.
		if(cache.containsKey(new Integer(id))) {
			return ((Image) cache.get(new Integer(id)));
		}
		try {
			/* Collect garbage first when free memory runs low */
			if(Runtime.getRuntime().freeMemory() < 102400L)
				Runtime.getRuntime().gc();
			Image image = null;
			switch(id) {
				case 0:
					image = Image.createImage("/sprites/fan.png");
					break;
				case 1:
					image = Image.createImage("/sprites/kuggs.png");
					break;
				case 2:
					image = Image.createImage("/sprites/box.png");
					break;
				case 5:
					image = Image.createImage("/sprites/vdoor2.png");
					break;
				case 7:
					image = Image.createImage("/sprites/cistern2.png");
					break;
				case 14:
					image = Image.createImage("/sprites/crate1.png");
					break;
				case 15:
					image = Image.createImage("/sprites/crate2.png");
					break;
				case 16:
					image = Image.createImage("/sprites/crate3.png");
					break;
				case 17:
					image = Image.createImage("/sprites/forklift1.png");
					break;
				case 18:
					image = Image.createImage("/sprites/forklift2.png");
					break;
				case 19:
					image = Image.createImage("/sprites/pipe1.png");
					break;
				case 20:
					image = Image.createImage("/sprites/pipe2.png");
					break;
				case 21:
					image = Image.createImage("/sprites/pipe3.png");
					break;
				case 22:
					image = Image.createImage("/sprites/pipe4.png");
					break;
				case 23:
					image = Image.createImage("/sprites/pipe5.png");
					break;
				case 24:
					image = Image.createImage("/sprites/pipe6.png");
					break;
				case 25:
					image = Image.createImage("/sprites/pipe7.png");
					break;
				case 26:
					image = Image.createImage("/sprites/pipe8.png");
					break;
				case 28:
					image = Image.createImage("/sprites/tunna.png");
					break;
				case 30:
					image = Image.createImage("/sprites/larm-2.png");
					break;
				case 32:
					image = Image.createImage("/sprites/lockers.png");
					break;
				case 33:
					image = Image.createImage("/sprites/boom.png");
					break;
				case 34:
					image = Image.createImage("/sprites/pow.png");
					break;
				case 35:
					image = Image.createImage("/sprites/smoke.png");
					break;
				case 36:
					image = Image.createImage("/sprites/stolar.png");
					break;
				case 39:
					image = Image.createImage("/sprites/medkit.png");
					break;
				case 40:
					image = Image.createImage("/sprites/panels.png");
					break;
				case 41:
					image = Image.createImage("/sprites/rico.png");
					break;
				case 42:
					image = Image.createImage("/sprites/keycards.png");
					break;
				case 43:
					image = Image.createImage("/characters/clone.png");
					break;
				case 44:
					image = Image.createImage("/characters/mech.png");
					break;
				case 45:
					image = Image.createImage("/characters/scientist.png");
					break;
				case 46:
					image = Image.createImage("/sprites/splat.png");
					break;
				case 47:
					image = Image.createImage("/characters/tjockis.png");
					break;
				case 48:
					image = Image.createImage("/characters/ninja.png");
					break;
				case 49:
					image = Image.createImage("/characters/silvercake.png");
					break;
				case 51:
					image = Image.createImage("/characters/worker.png");
					break;
				case 53:
					image = Image.createImage("/sprites/comp6.png");
					break;
				case 54:
					image = Image.createImage("/sprites/comp7.png");
					break;
				case 55:
					image = Image.createImage("/sprites/kamera.png");
					break;
				case 56:
					image = Image.createImage("/interface/youneed.png");
					break;
				case 57:
					image = Image.createImage("/interface/youget.png");
					break;
				case 58:
					image = Image.createImage("/interface/aimer.png");
					break;
				case 59:
					image = Image.createImage("/interface/weapons.png");
					break;
			}
			// Only a successful decode reaches this point. The fallback image is never cached, so
			// a failing id is retried on every call.
			cache.put(new Integer(id),image);
			return image;
		}catch(Exception e) {
			/** Fall back to an empty image when loading fails */
			return Image.createImage(1,1);
		}
	}
}
