/**
 * Creates a non-collidable 16-by-16 entity from cached image 55 at a given position, storing its
 * delay.
 */
public final class Projectile extends Entity
{
  int delay;
  int counter;
  boolean active2;
  public Projectile( final int posX, final int posY, final int delay )
  {
    super( ImageCache.loadImage( 55 ), 16, 16 );
    this.delay = delay;
    counter = 0;
    active2 = true;
    timer = 80;
    setPosition( posX, posY );
    collidable = false;
    kind = 2;
  }
}
