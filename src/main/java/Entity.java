/*
 * Provides the common base for the game's actors: a MIDP Sprite subclass whose update, launch and
 * takeDamage pick a branch from the integer kind field and downcast this to the matching subclass
 * (Coin2, Powerup, Projectile, Guard, Portal, Gem, Trigger, Mine) to reach its extra fields. Most
 * update branches read and write static state in Level, chiefly the player, levelEnded and the
 * solid-tile bitset. They pace frame changes with the inherited timer, which counts down by
 * elapsedTime and is then reset. Headings use keypad-style codes: 2 is negative y, 8 positive y, 4
 * negative x, 6 positive x, and 1, 3, 7, 9 are the diagonals. The direction helpers feed
 * hasLineOfSight, which walks the 16 px tile grid, and moveInDirection, which passes pixel offsets
 * to Level.tryMove.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class Entity extends Sprite {
    int     life           = 0;
    /**
     * Keypad-style heading code as described above; 8 means moving toward positive y.
     */
    short   direction      = 8;
    boolean moving         = true;
    /**
     * Portal logic treats true as the closed state and false as open; Coin2 clears it in its
     * constructor.
     */
    boolean returning      = true;
    boolean active         = true;
    short   state          = 0;
    /**
     * Countdown in the same units as elapsedTime; branches reset it to 40, 80, 100 or 150 after
     * each step, which sets their animation pace.
     */
    int     timer          = 150;
    boolean solid          = false;
    boolean collidable     = true;
    int     width;
    /**
     * Selects the branch in update, launch and takeDamage; the subclass constructors set it, for
     * example 1 for Powerup and 4 for Mine.
     */
    int     kind;

    
    
    Entity(Image img, int w, int h) {
        super(img, w, h);
        // Cached once here and used for the centre calculations in launch, takeDamage,
        // directionToPoint and hasLineOfSight.
        width = getWidth();
    }
    
    /*===============================================================================
     * 
     *   Update method
     * 
     *===============================================================================*/
     /**
      * Updates the state of the entity.   
      */
    void update(int elapsedTime) {
        
        // Most branches return right after changing state and otherwise break; both simply end the
        // call, since nothing follows the switch.
        switch (kind) {
        
        //===========================================================================
        //  Coin
        //===========================================================================
        case 0:
            // Coin2 sets its timer to 80 in its constructor, so the first frame change comes 80
            // units after levelEnded turns true.
            Coin2 coin = (Coin2)this;
            if (Level.levelEnded) {
                timer -= elapsedTime;
                if (timer <= 0) { 
                    // Frame 0 is the resting frame; the first step moves to frame 1 and starts the
                    // forward sweep.
                    if (getFrame() == 0) {
                        setFrame(1);
                        coin.blink = true;
                    } else if (coin.blink) {
                        nextFrame();
                        // Traced from frame 1: next 2, next 3 (above 2, so blink turns false),
                        // prev 2, prev 1 (below 2, so blink turns true), giving the loop 1, 2, 3,
                        // 2, 1.
                        if (getFrame()>2) coin.blink = false;
                    } else {
                        prevFrame();
                        if (getFrame()<2) coin.blink = true;
                    }
                    timer = 80; 
                }
            } else {
                // While the level is running the coin is held on frame 0 and its timer is left
                // untouched.
                if (getFrame() != 0) setFrame(0);;           
            }
            return;
            
            
        //===========================================================================
        //  Powerup
        //===========================================================================
        case 1:
            Powerup powerup = (Powerup)this;
            // A consumed powerup does nothing more; whether it stays on screen is decided outside
            // this method.
            if (powerup.consumed) {
                break;
            } else if (powerup.triggered){
                // The timer is checked before it is decremented, so each frame step happens on the
                // first update after it reaches zero, roughly every 100 units.
                if (timer<=0) {
                    nextFrame();
                    // The effect is applied once, when stepping past frame 3; setting consumed
                    // stops any further steps.
                    if (getFrame()>3) {
                        powerup.consumed = true;
                        
                        // Highscore powerup
                        switch(powerup.effectType) {
                            case 0: 
                                // Score is capped at 100: a score of 80 becomes 130 and is then
                                // clamped to 100.
                                Level.player.score += 50; 
                                if (Level.player.score>100) 
                                    Level.player.score=100;
                                Level.drawImage(ImageCache.loadImage(39), 8, 8, 0, 1);
                                break;
                   
                            // Keys powerups
                            case 1: 
                                Level.player.hasRedKey = true; 
                                Level.drawImage(ImageCache.loadImage(42), 8, 8, 0, 1);
                                break;
                            case 2:
                                Level.player.hasGreenKey = true; 
                                Level.drawImage(ImageCache.loadImage(42), 8, 8, 1, 1);
                                break;
                            case 3:
                                Level.player.hasBlueKey = true; 
                                Level.drawImage(ImageCache.loadImage(42), 8, 8, 2, 1);
                                break;
                   
                            // Weapons powerups
                            case 4: 
                                Level.player.weaponType = 0; 
                                // spawnCount falls with difficulty: 250 - 2*50 = 150 at difficulty
                                // 2, while the weapon types in cases 5 and 6 use 60 - 2*10 = 40.
                                Level.spawnCount = 250-Level.game.difficulty*50;
                                Level.drawImage(ImageCache.loadImage(59), 48, 16, 0, 1);
                                break;
                            case 5: 
                                Level.player.weaponType = 1; 
                                Level.spawnCount = 60-Level.game.difficulty*10;
                                Level.drawImage(ImageCache.loadImage(59), 48, 16, 1, 1);
                                break;
                            case 6: 
                                Level.player.weaponType = 3; 
                                Level.spawnCount = 60-Level.game.difficulty*10;
                                Level.drawImage(ImageCache.loadImage(59), 48, 16, 3, 1);
                                break;
                            case 7: 
                                Level.player.weaponType = 4;
                                Level.spawnCount = 250-Level.game.difficulty*50;
                                Level.drawImage(ImageCache.loadImage(59), 48, 16, 4, 1);
                                break;
                        }
                    }
                    timer = 100;
                }
                // The countdown only runs while triggered; the first step waits for the initial
                // 100 set by the Powerup constructor.
                timer -= elapsedTime;
                return;
            } else {
                // Proximity activation
                int dx     = getX() - Level.player.getX();
                int dy     = getY() - Level.player.getY();
                // Distance is measured between the two top-left corners; squared distance below
                // 1024 means the player is within 32 px.
                if ((dx*dx + dy*dy) < 32*32) {
                    // Triggering only starts the frame animation; the effect comes later, in the
                    // triggered branch.
                    powerup.triggered = true;
                    return;
                }   
            }
            break;
            
            
        case 2:
            Projectile proj = (Projectile)this;
            if (Level.levelEnded) {
                timer -= elapsedTime;
                // After the level ends the sprite alternates between frames 0 and 1 every 80
                // units; other frames are left as they are.
                if (timer <= 0) {
                    switch (getFrame()) {
                        case 0:  setFrame(1); break;
                        case 1:  setFrame(0); break;
                    }
                    timer = 80; 
                    return;
                } else break;
            } else {
                // Moves 1 px per update, not per elapsed time: right while counting up to delay,
                // then left while counting back down to 0.
                if (proj.active2) {
                    proj.counter++; setPosition(getX()+1, getY());
                    if (proj.counter>=proj.delay) proj.active2 = false;
                } else {
                    proj.counter--; setPosition(getX()-1, getY()); 
                    if (proj.counter<=0) proj.active2 = true;
                }
                // Targeting
                {
                    boolean targeted = false;
                    // Squared horizontal distance to the player, worked out once, because the
                    // column scanned below keeps this sprite's x.
                    int dx = ((getX())-Level.player.getX())*(getX()-Level.player.getX());
                    // The first probe lands at getY()+57, because y is advanced by 8 before each
                    // test.
                    int y = getY()+49;
                    while (!targeted) {
                        y += 8;
                        // Stops at the bottom of the map, so the index below stays inside the map
                        // rows.
                        if (y>Level.mapHeightPx) break;
                        // Tile index of the probe point, row-major with mapCols tiles per row; the
                        // column comes from the sprite's left edge.
                        int index = ((int)(y/16))*Level.mapCols+((int)(getX()/16));
                        // solidBits packs one bit per tile: byte index>>3, bit index&7. A solid
                        // tile blocks the downward scan.
                        if (((Level.solidBits[index>>3] & ((1<<(index&0x0007)))))!=0) break;
                        int dy = (y-Level.player.getY()-16);
                        // Hits when the probe is within 16 px of the player's y+16 point. Example:
                        // if dx alone is 256 or more, no probe can hit.
                        if (dx+dy*dy<256) targeted = true;
                    };
                    if (targeted) {
                        // A hit ends the level and then refreshes triggers; the levelEnded branch
                        // above then takes over this projectile.
                        Level.levelEnded = true;
                        Level.updateTriggers();
                        return;
                    }
                }
            };
            break;
            
            
        //===========================================================================
        //  Guard
        //===========================================================================
        case 3:
            // timer2 counts the frame steps still owed; takeDamage adds to it and each step here
            // removes one.
            if (((Guard)this).timer2 > 0) {
                timer -= elapsedTime;
                if (timer <= 0) {
                    nextFrame();
                    ((Guard)this).timer2--;
                    // While timer2 is positive, frames advance every 40 units.
                    timer = 40;
                    return;
                }
            }
            break;
            
            
        case 4:
            // Mines have no per-frame behaviour; they react only through takeDamage and launch.
            return;
            
            
            
        //===========================================================================
        //  Portal
        //===========================================================================
        case 5:
            Portal portal = (Portal)this;
            // Group 4 needs no player or key. When closed and inactive it steps its frames up
            // every 150 units and becomes active on reaching frame 2.
            if (portal.group == 4) {
                if (!returning && !active) {
                    timer -= elapsedTime;
                    if (timer <= 0) {
                        if (getFrame()<2) { 
                            nextFrame();
                        } else {
                            active = true;
                        }
                        timer = 150;
                        return;
                    }
                }
                break;
            }
            
            // Proximity check
            boolean inProximity = false; 
            {
                int dx     = portal.centerX - Level.player.getX();
                int dy     = portal.centerY - Level.player.getY();
                int distSq = dx*dx + dy*dy;
                // Opening range is 64 px from the portal centre; groups 1 to 3 also need the
                // matching key. Any other group value leaves inProximity false.
                boolean near = distSq< 64*64;
                switch (portal.group) {
                    case 0: inProximity = near; break;
                    case 1: inProximity = near && Level.player.hasRedKey; break;
                    case 2: inProximity = near && Level.player.hasGreenKey; break;
                    case 3: inProximity = near && Level.player.hasBlueKey; break;
                }
                // Within 32 px and without the key, image 42 is drawn with last argument 0 and the
                // key's index; collecting a key draws the same image with last argument 1.
                if (distSq<32*32) {
                    switch (portal.group) {
                    case 1: 
                        if (!Level.player.hasRedKey) Level.drawImage(ImageCache.loadImage(42), 8, 8, 0, 0);
                        break;
                    case 2: 
                        if (!Level.player.hasGreenKey) Level.drawImage(ImageCache.loadImage(42), 8, 8, 1, 0);
                        break;
                    case 3:
                        if (!Level.player.hasBlueKey) Level.drawImage(ImageCache.loadImage(42), 8, 8, 2, 0);
                        break;
                    }
                }
            }                                            
             
            // returning true is the closed state; opening steps frames 0 to 2 every 150 units and
            // then switches to open.
            if (returning) {
                
                // Closed state
                if (inProximity) {
                    if (timer<=0) {
                        if (getFrame()<2) { 
                            nextFrame();
                        } else {
                            returning = false;
                        }
                        timer = 150;
                    }
                    timer -= elapsedTime;
                    // The portal is marked active as soon as the player is near enough, even while
                    // its opening frames are still playing.
                    active = true;
                    return;
                } else {
                    break;
                }
                
            } else {
                
                // Open state
                if (inProximity) {
                    break;
                } else {
                    // Once the player leaves, frames step back to 0; only after that does the
                    // portal count as closed and inactive.
                    if (timer<=0) {
                        if (getFrame()>0) { 
                            prevFrame();
                        } else {
                            returning = true;
                            active = false;
                        }
                        timer = 150;
                    }
                    timer -= elapsedTime;
                    return;
                }
            }
            
            
            
        //===========================================================================
        //  Hazard
        //===========================================================================
        case 6:
            // Loops through frames every 100 units; Sprite.nextFrame wraps to the first frame
            // after the last.
            timer -= elapsedTime;
            if (timer<=0) {
                nextFrame();
                timer = 100;
                return;
            }
            break;  
            
            
            
            
        //===========================================================================
        //  Gem
        //===========================================================================
        case 7:
        {
            int dx     = getX() - Level.player.getX();
            int dy     = getY() - Level.player.getY();
            // Pickup radius is 24 px between top-left corners, that is squared distance under 576.
            boolean near = (dx*dx + dy*dy)<24*24;
            if (near) {
                // Variants 1 to 3 grant the red, green or blue key; any other variant grants
                // nothing but is still removed below.
                switch( ((Gem)this).variant) {
                    case 1:  Level.player.hasRedKey = true; 
                             Level.drawImage(ImageCache.loadImage(42), 8, 8, 0, 1);
                             break;
                    case 2:  Level.player.hasGreenKey = true; 
                             Level.drawImage(ImageCache.loadImage(42), 8, 8, 1, 1);
                             break;
                    case 3:  Level.player.hasBlueKey = true; 
                             Level.drawImage(ImageCache.loadImage(42), 8, 8, 2, 1);
                             break;
                }
                // Removing the actor ends its life in the level, so each gem gives its reward
                // once.
                Level.removeActor(this);     
                return;
            }
        }
            break;
            
            
            
        //===========================================================================
        //  Treasure
        //===========================================================================
        case 8:
            timer -= elapsedTime;           
            if (timer<=0) {
                nextFrame();
                timer = 100;
                return;
            }
            break;
        
        
        
        
        //===========================================================================
        //  Rupee
        //===========================================================================
        case 9:
            // A rupee can only be collected below the score cap of 100; at the cap it stays in
            // place.
            if (Level.player.score<100) {
                int dx     = getX() - Level.player.getX();
                int dy     = getY() - Level.player.getY();
                boolean near = (dx*dx + dy*dy)<24*24;
                if (near) {
                    Level.player.score += 50; 
                    if (Level.player.score>100) 
                        Level.player.score=100;
                    Level.drawImage(ImageCache.loadImage(39), 8, 8, 0, 1);
                    Level.removeActor(this);    
                    return;
                }
            }
            break;
            
            
            
        //===========================================================================
        //  Trigger
        //===========================================================================
        case 10:
            Trigger trigger = (Trigger)this;
            // A trigger fires once; afterwards it is skipped on every update.
            if (trigger.triggered) break;
            else {
                int dx     = getX() - Level.player.getX();
                int dy     = getY() - Level.player.getY();
                if ((dx*dx + dy*dy)<32*32) {
                    trigger.triggered = true;
                    // spawnId is boxed to look up the Portal in Level.tileIndex, which is passed
                    // to setFocus together with this trigger.
                    Level.setFocus((Portal)Level.tileIndex.get(new Integer(trigger.spawnId)), trigger);
                    return;
                }
            }
            break;
        }
    };
    
    /*===============================================================================
     * 
     *   Launch method
     *
     *   Collison effect / reaction.
     * 
     *===============================================================================*/
    void launch() {
        // Only mines react here; kinds 5 to 11 return at once and other kinds do nothing.
        switch (kind) {
        case 4:
            setFrame(1);
            collidable = false;
            ((Mine)this).armed = false;
            // The pickup is placed at the sprite centre, using the cached width and the current
            // height.
            Level.addPickup(getX() + width/2, getY() + getHeight()/2);
            break;
            
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
            return;
        }
    }
    
    /*===============================================================================
     * 
     *   TakeDamage method
     *  
     *===============================================================================*/
    void takeDamage(int damage) {
        switch (kind) {
        case 3:
            // Damage only adds animation steps while fewer than 20 are pending: 10 plus
            // Level.nextRandom(2) each hit; the damage value is not used.
            if (((Guard)this).timer2 < 20) 
                ((Guard)this).timer2+=10+Level.nextRandom(2); 
            break;
            
        case 4:
            // Only an armed mine launches; launch disarms it, so later hits do nothing.
            if (((Mine)this).armed) {
                launch();
                return;
            }
            break;
            
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
            return;
            
        case 11:
            // Kind 11 keeps hit points in life; at zero or below it is removed and leaves a pickup
            // at its centre.
            life-=damage;
            if (life<=0) {
                Level.removeActor(this);
                Level.addPickup(getX() + width  /2, getY() + getHeight()/2);
                return;
            }
            break;
        }
    }
    
    
    /*===============================================================================
     * 
     *   General entity operations
     * 
     *===============================================================================*/
    /**
     * Determines the general direction towards a also provided entity.  
     */
    final short directionTo(Entity dest) {
        int d  = 0;
        
        int destX = dest.getX();
        int destY = dest.getY();
        
        int X = this.getX();
        int Y = this.getY();
        
        // Uses top-left corners of both sprites and returns only the four axis headings.
        int dX = (int)(destX - X);
        int dY = (int)(destY - Y);
        
        // Zero offsets are replaced by 1 so a target exactly in line still gets a sign.
        if (dX==0) dX=1; if (dY==0) dY=1;
        // Ties go vertical: dX = 5, dY = -5 gives 2.
        if (Math.abs(dX)>Math.abs(dY)) d = (dX>0)?6:4; else d = (dY>0)?8:2;
        
        return (short)d;
    };
    
    
   /**
    *  Determines _general_ direction *towards* given coordinates.
    */
   final short directionToPoint(int x, int y) {
       // Measures from this sprite's centre to the given point.
       int X = getX() + width /2;
       int Y = getY() + getHeight() /2;
       return directionBetween(X, Y, x, y);
   }
    
   /**
    * Determines _general_ direction at the origin that would result in direction towards the destination.
    */
   static short directionBetween(int x1, int y1, int x2, int y2) {
       int d  = 0;
       
       int dX = x2 - x1;
       int dY = y2 - y1;
       
       // Replacing zero with 1 prevents a division by zero in the ratio test below.
       if (dX==0) dX=1; 
       if (dY==0) dY=1;
    
       // Integer quotient 1 or less means the longer side is under twice the shorter, so the
       // heading is diagonal. Example: dX=10, dY=6 gives 20/12 = 1, diagonal; dX=10, dY=4 gives
       // 20/8 = 2, axis.
       if ( Math.max(Math.abs(dX*2), Math.abs(dY*2)) / Math.min(Math.abs(dX*2), Math.abs(dY*2)) <=1) {
           // Two-bit code, bit 1 for positive x and bit 0 for positive y. Example: dX=-5, dY=7
           // gives 0|1 = 1, so d = 7.
           switch((dX>0?2:0) | (dY>0?1:0)) {
           case 0: d=1; break;
           case 1: d=7; break;
           case 2: d=3; break;
           case 3: d=9; break;
           }
       } else if (Math.abs(dX) > Math.abs(dY)) 
       {d = (dX>0)?6:4;} else {d = (dY>0)?8:2;}
       
       return (short)d;
   }
   

    /**
     * Checks if an obstacle free path exists from the current position to the player.
     */
    final boolean hasLineOfSight() {

        // Walks tile by tile from the current position towards the player
        int  cx  = getX() + width/2;
        int  cy  = getY() + getHeight()/2;
        
        // The player's point is offset 8 px into its sprite, and the walk aims at that point.
        int  px  = Level.player.getX() + 8;
        int  py  = Level.player.getY() + 8;

        // Convert coordinates into tile coordinates
        int tx = px / 16;
        int ty = py / 16;
        cx /= 16;
        cy /= 16;

        boolean visible  = false;
        // Number of tile rows, used as the lower boundary of the walk.
        int mh           = Level.mapHeightPx/16;
        int mi           = 0;
        // Step cap: screen height plus width in tiles. It stops the walk even if it never reaches
        // the player's tile.
        int MI           = (Level.game.getHeight() + Level.game.getWidth())/16;
        
        while(true) {

            // Step to the next tile in the direction of the target
            int plotX = 0;
            int plotY = 0;

            // Each step re-aims from the current tile centre, so the path bends back toward the
            // player instead of holding one heading.
            switch(directionBetween(cx*16+8, cy*16+8, px, py)) {
            case 2:  plotY = -1; break;
            case 8:  plotY =  1; break;
            case 4:  plotX = -1; break;
            case 6:  plotX =  1; break;
            case 1: plotX = -1; plotY = -1; break;
            case 3: plotX = 1;  plotY = -1; break;
            case 7: plotX = -1; plotY = 1;  break;
            case 9: plotX = 1;  plotY = 1;  break;
            }

            cx += plotX; cy += plotY;
            mi++;
            
            // Check boundary conditions
            if (cx == tx && cy == ty) { visible = true; break; }

            if (cx < 0 || cy < 0 || cy > mh || mi > MI) {
                visible = false;
                break;
            }
            
            // Check tile wall collision at current xy position
            {
                int index = cy*Level.mapCols + cx;
                // Same packed bitset as in update: byte index>>3, bit index&7; any solid tile on
                // the path blocks sight.
                if (((Level.solidBits[index>>3] & ((1<<(index&0x0007))))) !=0) {
                    visible = false;
                    break;
                }
            }
        }
        return visible;
    }
    
    
    /**
     * Move entity and check for wall bumps
     */
    final boolean moveInDirection(int direction, int speed) {

        // Determine diagonal displacement; downward moves are scaled down further
        int diagShift;
        
        // Every heading except the three downward ones (8, 7, 9) uses diagonal steps of
        // speed*1000/1412, at least 1 px.
        if (direction!=8 && direction!=7 && direction!=9) {
            diagShift = Math.max(speed*1000/1412, 1) ;   
        } else {
            // Downward moves are slowed further. Example with speed 2: diagonal 2000/1612 = 1 and
            // straight 2000/1300 = 1, so moving down covers 1 px while moving up covers 2.
            diagShift = Math.max(speed*1000/1612, 1) ;
            speed     = Math.max(speed*1000/1300, 1) ;        
        }
                
        switch (direction) {
            // Returns whatever Level.tryMove reports for the attempted displacement.
            case 2:  return Level.tryMove(this,     0, -speed);
            case 8:  return Level.tryMove(this,     0,  speed);
            case 6:  return Level.tryMove(this,  speed,     0);
            case 4:  return Level.tryMove(this, -speed,     0);
            case 3: return Level.tryMove(this,  diagShift, -diagShift);
            case 1: return Level.tryMove(this, -diagShift, -diagShift);
            case 9: return Level.tryMove(this,  diagShift,  diagShift);
            case 7: return Level.tryMove(this, -diagShift,  diagShift);
        }
        // Headings outside the eight codes do not move the sprite and report false.
        return false;
    }
    
}
