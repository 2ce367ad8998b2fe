/**
 *  Shooting actor.
 */
public final class Shooter2 extends Entity {

    /**
     * Guards launch so death is handled once even if takeDamage keeps being called.
     */
    boolean alive          = true;
    private short   recoil = 0;
    private boolean rising = true;
    /**
     * A random start spreads out the first shots of different shooters.
     */
    private int shotTimer  = 2*Level.nextRandom(50);
    private int aiTimer    = 0;
    private boolean hasTarget = false;
    /**
     * hasLineOfSight is only rechecked every 500 units; between checks hasTarget keeps its last
     * value.
     */
    private int     sightTimer = 500;
    
    public Shooter2(int num, int y) {
        super(ImageCache.loadImage(44), 16,16);
        setPosition(num, y);
        // life starts from 0, so the shooter gets 70 plus 30 per difficulty level, for example 130
        // at difficulty 2.
        life   += 70 + Level.game.difficulty*30;
        solid   = true;
    }
    
    final void takeDamage(int damage) {
        life-=damage;
        // Checking alive first means later hits after death do not call launch again.
        if (alive && life<=0) {
            launch();
        }
    }
    
    final void launch() {
        alive = false;
        Level.removeActor(this);
        // The pickup appears at the centre of the 16x16 sprite.
        Level.addPickup(getX() + 8, getY() + 8);
        Level.reserved+=12;
        Level.player.reloadTimer = 0;
        
        // Pellet drop test: the modulus grows with difficulty; at difficulty 1 it is 30, so a roll
        // value of 60 (remainder 0) drops a pellet.
        if (((Level.nextRandom(50)+50) % 
            (20+Level.game.difficulty*10))==0){ 
            Pellet pellet = new Pellet(getX(), getY());
            Level.addActor(pellet);
        } 
    }
    
    final void update(int elapsedTime) {

        // The sight countdown runs even when the shooter is not alive.
        sightTimer -= elapsedTime;
        if (sightTimer <= 0) {
            hasTarget = hasLineOfSight();
            sightTimer = 500;
        }
        
        if (alive) {
           
            // Face the player about once a second
            aiTimer+=elapsedTime;
            if (aiTimer>999) {
                // directionTo only yields 2, 4, 6 or 8, and this heading drives both movement and
                // the frame choice.
                direction = directionTo(Level.player);
                aiTimer = 0;
            }
            
            
            // Free shooter
            if (hasTarget && shotTimer> 950-Level.game.difficulty*120) {
                // Aim uses the eight-way heading from the shooter's centre to the player's
                // top-left corner; each case picks a muzzle offset and a randomised velocity for
                // that side.
                switch(directionToPoint(Level.player.getX(), Level.player.getY())) {
                case 1: Level.spawnBullet(getX() - 5, getY() + 10, -400+Level.nextRandom(100), -400+Level.nextRandom(100), 6, 0, false);   break;
                case 2: Level.spawnBullet(getX() + 15, getY() - 5,      Level.nextRandom(100), -400+Level.nextRandom(100), 6, 0, false);   break;
                case 3: Level.spawnBullet(getX() + 32, getY() - 1,  400+Level.nextRandom(100), -400+Level.nextRandom(100), 6, 0, false);   break;
                case 4: Level.spawnBullet(getX() - 5, getY() + 15, -400+Level.nextRandom(100),      Level.nextRandom(100), 6, 0, false);   break;
                case 6: Level.spawnBullet(getX() + 32, getY() + 15, 400+Level.nextRandom(100),      Level.nextRandom(100), 6, 0, false);   break;
                case 7: Level.spawnBullet(getX() - 5, getY() + 20, -400+Level.nextRandom(100),  400+Level.nextRandom(100), 6, 0, false);   break;
                case 8: Level.spawnBullet(getX() + 15, getY() + 32,     Level.nextRandom(100),  400+Level.nextRandom(100), 6, 0, false);   break;
                case 9: Level.spawnBullet(getX() + 32, getY() + 20, 400+Level.nextRandom(100),  400+Level.nextRandom(100), 6, 0, false);   break;
               }
                shotTimer = 0;
                // Recoil keeps the standing frame for the next two updates, which skip the walk
                // animation.
                recoil = 2;
            }
            shotTimer+=elapsedTime;
    
            
            // Move towards the player while farther than 80 px and in sight
            int dx     = 0; 
            int dy     = 0;
            dx     = getX() - Level.player.getX();
            dy     = getY() - Level.player.getY();

            // Approaches only when it can see the player and is more than 80 px away, measured
            // between top-left corners.
            if ((dx*dx + dy*dy) > 80*80 && hasTarget) {
                moveInDirection(direction, 2); moving = true;
            } else {
                moving = false;
            }
            

            // Recoil
            if (recoil>0) {
                recoil--; 
                switch(direction) {
                    case 2: setFrame(8); break;
                    case 4: setFrame(12); break;
                    case 8: setFrame(0); break;
                    case 6: setFrame(4); break;
                }
                return; 
            }
              
            // Plot animation frame
            if (moving) {
                timer -= elapsedTime;
                if (timer<=0) {
                     timer = 150;
                     // state runs 1, 2, 3, 2, 1, 2 and so on, with rising recording the sweep
                     // direction at the middle step; any other value restarts at 1.
                     switch (state) {
                     case 1: state++; rising = true; break;
                     case 2: if (rising) state++; else state--; break;
                     case 3: state--; rising = false; break;
                     default: state = 1;
                     }
                }
    
                // Map direction to animation frame
                switch (direction) {
                // Each heading owns a block of frames: 0 for 8, 4 for 6, 8 for 2 and 12 for 4,
                // with state added as the offset.
                case 2:  setFrame(8+state); break;
                case 4:  setFrame(12+state); break;
                case 8:  setFrame(state); break;
                case 6:  setFrame(4+state); break;
                }
                return;
            } else { 
                switch(direction) {
                // When standing still the shooter shows frame 1 of its heading's block.
                case 2: setFrame(9); return;
                case 4: setFrame(13); break;
                case 8: setFrame(1); return;
                case 6: setFrame(5); return;
                }
            }
        }
        return;
    }
}
