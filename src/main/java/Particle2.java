import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Particle2 extends Sprite // An explosion particle
{

  private int lifeTimer = 80;
  boolean finished = false;
  private static int spriteWidth, spriteHeight;

  // Picks a random image index and sets the matching frame size
  private static int pickSpriteIndex()
  {
    final int selector;
    if ( ( selector = Level.nextRandom( 50 ) ) < 0 )
    {
      spriteWidth = 32;
      spriteHeight = 32;
      return 33;
    }
    if ( selector < 35 )
    {
      spriteWidth = 16;
      spriteHeight = 16;
      return 34;
    } // end if
    spriteWidth = 8;
    spriteHeight = 8;
    return 35;
  } // end method pickSpriteIndex

  public Particle2( final int x, final int y )
  {
    // Java evaluates arguments left to right, so pickSpriteIndex sets spriteWidth and spriteHeight
    // before they are read.
    super( ImageCache.loadImage( pickSpriteIndex() ), spriteWidth, spriteHeight );
    setPosition( x - getWidth() / 2, y - getHeight() / 2 );
  } // end constructor Particle2

  public Particle2( final Image image, final int frameWidth, final int frameHeight )
  {
    super( image, frameWidth, frameHeight );
  } // end constructor Particle2

  void update( final int elapsed )
  {
    // Each step of 80 units advances a frame and damages the area; overshoot is dropped, e.g.
    // three calls of 30 reach -10 and reset to 80.
    lifeTimer -= elapsed;
    if ( lifeTimer <= 0 )
    {
      nextFrame();
      Level.damageAround( getX(), getY(), 80 );
      if ( getFrame() > 5 )
      {
        finished = true;
      } // end if
      lifeTimer = 80;
    } // end if
  } // end method update
} // end class Particle2
