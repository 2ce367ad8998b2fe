/**
 * A blocking, untargetable type-11 actor that loads the image whose index is its type, with frame
 * size and hit points chosen by that type. Type 7 uses 64-by-32 frames, 14 to 16 and 28 use
 * 32-by-32, 17 and 18 use 64-by-64, and 19 to 26 use 16-by-16. Any other type gets zero from both
 * size helpers, and MIDP Sprite rejects frame sizes below one, so only the listed types can be
 * built. For example, type 15 loads image 15, cuts it into 32-by-32 frames and starts with 15 hit
 * points.
 */
public final class Pickup extends Actor {


    private static int frameWidth(int type) {
        switch (type) {
            case 7:
                return 64;
            case 14:
            case 15:
            case 16:
                return 32;
            case 17:
            case 18:
                return 64;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return 16;
            case 28:
                return 32;
            default:
    			break;
        }
		return 0;
    }

    private static int frameHeight(int type) {
        switch (type) {
            case 7:
                return 32;
            case 14:
            case 15:
            case 16:
                return 32;
            case 17:
            case 18:
                return 64;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return 16;
            case 28:
                return 32;
            default:
    			break;
        }
		return 0;
    }

    public Pickup(int type, int x, int y) {
        super(ImageCache.loadImage(type), frameWidth(type), frameHeight(type));
        this.setPosition(x,y);
    	// Types 7 and 17 to 26 get effectively endless hit points, 14 to 16 get 15, 28 gets 5;
    	// others keep the default.
    	switch (type){
    		case 7:
    		case 17:
    		case 18:
    		case 19:
    		case 20:
    		case 21:
    		case 22:
    		case 23:
    		case 24:
    		case 25:
    		case 26:
	            super.hitPoints = Integer.MAX_VALUE;	break;
    		case 14:
    		case 15:
    		case 16:
	            super.hitPoints = 15;
	            break;
    		case 28:
	            super.hitPoints = 5;				break;
    	}
        super.targetable = false;
        super.passable = false;
        super.type = 11;
    }
}
