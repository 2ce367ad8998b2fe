public final class Spark3 extends Particle2
{
  private int countdown;

  public Spark3( final int x, final int y )
  {
    super( ImageCache.loadImage( 46 ), 8, 8 );
    // Subtracting 4 centres the 8x8 frame on x, y.
    setPosition( x - 4, y - 4 );
    countdown = 80;
  } // end constructor Spark3

  /**
   * Replaces the base update, so sparks never damage the area.
   */
  final void update( final int i )
  {
    countdown -= i;
    if ( countdown <= 0 )
    {
      nextFrame();
      if ( getFrame() > 3 )
      {
        finished = true;
      } // end if
      countdown = 80;
    } // end if
  } // end method update
} // end class Spark3
