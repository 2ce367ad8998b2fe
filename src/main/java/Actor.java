/*
 * Base for the level's sprite actors: shared per-actor state plus behaviour chosen by the integer
 * type that each subclass sets in its constructor. update and takeDamage switch on type and
 * several branches cast this to a matching subclass, so a type value must be paired with that
 * class or the cast fails. The branches read and change shared Level state such as the hero,
 * alarmRaised, ammo, banners and the actor list. Static and instance helpers turn coordinate
 * differences into keypad direction codes, trace line of sight over Level.solidGrid, and turn a
 * direction and step into a Level.moveActor call.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class Actor extends Sprite {

    /**
     * Lowered by takeDamage for type 11 and by ShooterEnemy's own takeDamage.
     */
    public int hitPoints = 0;
    /**
     * Keypad direction code as produced by directionTo or directionBetween; starts at 8, facing
     * down.
     */
    public short direction = 8;
    public boolean active = true;
    /**
     * For type 5 portals, false means the portal is open; update flips it as the portal finishes
     * opening or closing.
     */
    public boolean hittable = true;
    /**
     * For type 5 portals, update sets this while the player is obeyed or once the lock 4 portal
     * has fully opened, and clears it when a closing portal reaches frame 0.
     */
    public boolean passable = true;
    public short animStep = 0;
    /**
     * Countdown shared by the timed branches of update; each branch subtracts delta and reloads
     * its own period (80, 100, 150 or 40) once it reaches 0 or below.
     */
    public int timer = 150;
    public boolean hostile = false;
    public boolean targetable = true;
    /**
     * Selects the branch in update, takeDamage and destroy; subclasses set it in their
     * constructors, and it stays 0 when not set.
     */
    public int type;
    /**
     * Frame width captured once at construction and used to find the actor's horizontal centre.
     */
    public int width;

    public Actor(Image spriteImg, int frameW, int frameH) {
        super(spriteImg, frameW, frameH);
        this.width = this.getWidth();
    }

    // Direction codes follow the phone keypad: 2 up, 8 down, 4 left, 6 right, diagonals on the corners
    public static short directionBetween(int x1, int y1, int x2, int y2)
    {
        // A zero difference is bumped to 1 so the ratio below never divides by zero; a point
        // straight below, dx 0 and dy 20, becomes dx 1 and is then classed as straight down (40 /
        // 2 = 20).
        int dx = x2 - x1;
        int dy = y2 - y1;
        if(dx == 0) dx++;
        if(dy == 0) dy++;

        // Diagonal when the integer ratio of the larger to the smaller difference is 1, meaning
        // the larger is under twice the smaller. Example: dx 10, dy -7 gives 20 / 14 = 1, so
        // diagonal, and with dx positive and dy negative the result is 3; dx 10, dy 4 gives 20 / 8
        // = 2 and falls through to 6.
        if(Math.max(Math.abs(2 * dx), Math.abs(2 * dy)) / Math.min(Math.abs(2 * dx), Math.abs(2 * dy)) <= 1)
        {
            if(dx > 0)
            {
                if(dy > 0)
                {
                    return 9;
                } else
                {
                    return 3;
                }
            }
            if(dy > 0)
                return 7;
            else
                return 1;
        }
        // Here one difference is at least twice the other, so they cannot be equal and the larger
        // alone picks the axis.
        if(Math.abs(dx) > Math.abs(dy))
        {
            if(dx > 0)
                return 6;
            else
                return 4;
        } else
        {
            if(dy > 0)
                return 8;
            else
                return 2;
        }
    }

    /**
     * Four-way version measured between the two sprites' top-left corners; ties go to the vertical
     * axis. Identical positions bump both differences to 1 and return 8.
     */
    public final short directionTo(Actor a2)
    {
        int dx = a2.getX() - getX();
        int dy = a2.getY() - getY();

        if(dx == 0) dx++;
        if(dy == 0) dy++;

        return Math.abs(dx) <= Math.abs(dy) ? dy <= 0 ? (short)2 : (short)8 : dx <= 0 ? (short)4 : (short)6;
    }

    /**
     * Each case handles one type and types without a case do nothing; delta is subtracted from
     * timer, so it shares timer's units.
     */
    public void update(int delta)
    {
        switch(type)
        {
            // While Level.alarmRaised, frames step every 80 units as 0, 1, 2, 3, 2, 1, 2, and so on;
            // frame 0 only opens the cycle. Otherwise the sprite is held at frame 0. It needs at
            // least four frames, since nextFrame wraps.
            case 0:
                Pickup2 sparkle = (Pickup2)this;
                if(Level.alarmRaised)
                {
                    // timer only counts while the alarm holds and is not reset when it ends, so
                    // the first step of a new alarm waits out what remains of the previous
                    // countdown.
                    timer -= delta;
                    if(timer <= 0)
                    {
                        if(getFrame() == 0)
                        {
                            setFrame(1);
                            sparkle.rising = true;
                        } else
                        if(sparkle.rising)
                        {
                            nextFrame();
                            if(getFrame() > 2)
                                sparkle.rising = false;
                        } else
                        {
                            prevFrame();
                            if(getFrame() < 2)
                                sparkle.rising = true;
                        }
                        timer = 80;
                        return;
                    }
                    break;
                }
                // Leaving the alarm state resets the frame, so the next run starts again from
                // 0.
                if(getFrame() != 0)
                {
                    setFrame(0);
                    return;
                }
                break;

            case 1:
            {
                Pickup3 pickup = (Pickup3)this;
                // Opened pickups are not removed; they just stop acting. Since opened is set on
                // the grant, the grant runs once.
                if(pickup.opened) return;
                // While opening, a frame is advanced whenever timer has run out, then timer is
                // reloaded to 100 and lowered by this delta in the same call; the grant fires when
                // the frame passes 3, so the sprite needs at least five frames.
                if(pickup.opening)
                {
                    if(timer <= 0)
                    {
                        nextFrame();
                        if(getFrame() > 3)
                        {
                            pickup.opened = true;
                            // Kinds 1, 2 and 3 grant the matching key, 4 to 7 set weaponType and
                            // reset ammo, 0 heals; any other kind grants nothing but still ends
                            // opened.
                            switch(pickup.kind)
                            {
                                case 7:
                                    Level.hero.weaponType = 4;
                                    // Weapon pickups also reset Level.ammo, scaled down by
                                    // difficulty. At difficulty 2 this gives 250 - 100 = 150 for
                                    // kinds 7 and 4, and 60 - 20 = 40 for kinds 6 and 5.
                                    Level.ammo = 250 - 50 * Level.canvas.difficulty;
                                    Level.showBanner(ImageCache.loadImage(59), 48, 16, 4, 1);
                                    break;

                                case 3:
                                    Level.hero.hasKey3 = true;
                                    Level.showBanner(ImageCache.loadImage(42), 16, 16, 2, 1);
                                    break;

                                case 1:
                                    Level.hero.hasKey1 = true;
                                    Level.showBanner(ImageCache.loadImage(42), 16, 16, 0, 1);
                                    break;

                                case 6:
                                    Level.hero.weaponType = 3;
                                    Level.ammo = 60 - 10 * Level.canvas.difficulty;
                                    Level.showBanner(ImageCache.loadImage(59), 48, 16, 3, 1);
                                    break;

                                case 4:
                                    Level.hero.weaponType = 0;
                                    Level.ammo = 250 - 50 * Level.canvas.difficulty;
                                    Level.showBanner(ImageCache.loadImage(59), 48, 16, 0, 1);
                                    break;

                                case 5:
                                    Level.hero.weaponType = 1;
                                    Level.ammo = 60 - 10 * Level.canvas.difficulty;
                                    Level.showBanner(ImageCache.loadImage(59), 48, 16, 1, 1);
                                    break;

                                case 2:
                                    Level.hero.hasKey2 = true;
                                    Level.showBanner(ImageCache.loadImage(42), 16, 16, 1, 1);
                                    break;

                                case 0:
                                    // Example: health 80 becomes 130 and is capped to 100.
                                    Level.hero.health += 50;
                                    if(Level.hero.health > 100)
                                        Level.hero.health = 100;
                                    Level.showBanner(ImageCache.loadImage(39), 16, 16, 0, 1);
                                    break;

                            }
                        }
                        timer = 100;
                    }
                    timer -= delta;
                    return;
                }
                // Opening starts when this pickup's top-left corner is within 32 px of the hero's
                // (1024 = 32 squared); the strict less-than leaves exactly 32 px outside.
                int dx = getX() - Level.hero.getX();
                int dy = getY() - Level.hero.getY();
                if(dx * dx + dy * dy < 1024)
                {
                    pickup.opening = true;
                    return;
                }
                break;
            }

            // Doors have no timed behaviour; they change only through takeDamage and destroy.
            case 4:
                return;

            case 7:
            {
                Coin coin = (Coin)this;
                // Collected within 24 px (576 = 24 squared): variants 1 to 3 give a key, any other
                // variant is just removed.
                int dx = getX() - Level.hero.getX();
                int dy = getY() - Level.hero.getY();
                if(dx * dx + dy * dy < 576)
                {
                    switch(coin.variant)
                    {
                        case 3:
                            Level.hero.hasKey3 = true;
                            Level.showBanner(ImageCache.loadImage(42), 16, 16, 2, 1);
                            break;

                        case 1:
                            Level.hero.hasKey1 = true;
                            Level.showBanner(ImageCache.loadImage(42), 16, 16, 0, 1);
                            break;

                        case 2:
                            Level.hero.hasKey2 = true;
                            Level.showBanner(ImageCache.loadImage(42), 16, 16, 1, 1);
                            break;
                    }
                    Level.removeActor(this);
                } else
                {
                    // Out of range, the coin stays and is checked again on the next update.
                    return;
                }
                break;
            }

            // Lock 4 runs only while both hittable and passable are false, which this branch
            // never sets itself. It steps to frame 2 every 150 units, then sets passable and stops.
            case 5:
            {
                Portal portal = (Portal)this;
                if(portal.lock == 4)
                {
                    // Waits, doing nothing and leaving timer untouched, until both flags have been
                    // cleared from outside this branch.
                    if(hittable || passable)
                        return;
                    timer -= delta;
                    if(timer <= 0)
                    {
                        if(getFrame() < 2)
                            nextFrame();
                        else
                            passable = true;
                        timer = 150;
                        return;
                    }
                    break;
                } 
                // Other locks open for a player within 64 px (0x1000 = 64 squared). Lock
                // 0 always opens, 1 needs key 1, 2 key 2 and 3 key 3; any other value
                // never opens.
                int dx = portal.x - Level.hero.getX();
                int dy = portal.y - Level.hero.getY();
                // Distance runs from the Portal's own x and y fields, not the sprite position, to
                // the hero's top-left corner. It is compared with two radii: 64 px decides
                // obeying, 32 px (1024) decides the missing-key banner.
                int dist = dx * dx + dy * dy;
                boolean obeyPlayer = false;
                if(dist < 0x1000)
                    obeyPlayer = true;
                switch(portal.lock)
                {
                    default:
                        obeyPlayer = false;
                        break;

                    case 0:
                        if(obeyPlayer) obeyPlayer = true;
                        break;

                    case 1:
                        if(obeyPlayer && Level.hero.hasKey1)
                            obeyPlayer = true;
                        else
                            obeyPlayer = false;
                        break;

                    case 2:
                        if(obeyPlayer && Level.hero.hasKey2)
                            obeyPlayer = true;
                        else
                            obeyPlayer = false;
                        break;

                    case 3:
                        if(obeyPlayer && Level.hero.hasKey3)
                            obeyPlayer = true;
                        else
                            obeyPlayer = false;
                        break;
                }
                // Within 32 px, a key lock the hero cannot open calls showBanner with last
                // argument 0 on every update while in range; locks without a case here show
                // nothing.
                if(dist < 1024)
                {
                    switch(portal.lock)
                    {
                        case 1:
                            if(!Level.hero.hasKey1)
                                Level.showBanner(ImageCache.loadImage(42), 16, 16, 0, 0);
                            break;

                        case 2:
                            if(!Level.hero.hasKey2)
                                Level.showBanner(ImageCache.loadImage(42), 16, 16, 1, 0);
                            break;

                        case 3:
                            if(!Level.hero.hasKey3)
                                Level.showBanner(ImageCache.loadImage(42), 16, 16, 2, 0);
                            break;
                    }
                }
                // hittable false means open. Stay open while obeyed; otherwise close one frame
                // per 150 units, and at frame 0 set hittable and clear passable.
                if(!hittable)
                {
                    if(obeyPlayer)
                    {
                        break;
                    }
                    // Closing example: from frame 2, two steps reach frame 0 and a third sets
                    // hittable and clears passable, about 450 units after the player stopped being
                    // obeyed.
                    if(timer <= 0)
                    {
                        if(getFrame() > 0)
                        {
                            prevFrame();
                        } else
                        {
                            hittable = true;
                            passable = false;
                        }
                        timer = 150;
                    }
                    timer -= delta;
                    return;
                }
                // hittable true means closed or opening. While obeyed, open one frame per 150
                // units up to frame 2, then clear hittable. passable is set on every obeyed update.
                if(obeyPlayer)
                {
                    // Opening from a closed portal takes three steps, two frames then clearing
                    // hittable, so it is fully open about 450 units after the player is first
                    // obeyed.
                    if(timer <= 0)
                    {
                        if(getFrame() < 2)
                            nextFrame();
                        else
                            hittable = false;
                        timer = 150;
                    }
                    timer -= delta;
                    passable = true;
                    return;
                }
                break;
            }

            // Until Level.alarmRaised, the drone patrols 1 px per update, not scaled by delta.
            // offset counts up to range and back to 0, so it sweeps range pixels.
            case 2:
                Drone2 drone = (Drone2)this;
                if(!Level.alarmRaised)
                {
                    if(drone.movingRight)
                    {
                        drone.offset++;
                        setPosition(getX() + 1, getY());
                        // Example: with range 40 and offset starting at 0, the drone moves 40 px
                        // right, then 40 px back, one pixel per update.
                        if(drone.offset >= drone.range)
                            drone.movingRight = false;
                    } else
                    {
                        drone.offset--;
                        setPosition(getX() - 1, getY());
                        if(drone.offset <= 0)
                            drone.movingRight = true;
                    }
                    boolean seen = false;
                    int relY = 0;
                    // Only the horizontal gap to the hero is squared here, since the scan below is
                    // a vertical column at the drone's x.
                    int relX = getX();
                    int sqdist = (relX - Level.hero.getX()) * (relX - Level.hero.getX());
                    // The scan starts 49 px below the drone's top and the loop adds 8 before the
                    // first test, so the first sample is 57 px down and later samples follow every
                    // 8 px.
                    relY = getY() + 49;
                    // Scan downwards below the drone until a solid cell or the player is hit
                    do
                    {
                        relY += 8;
                        if(relY > Level.heightPx || Level.solidGrid[getX() / 16][relY / 16])
                            break;
                        // A sample sees the hero when it lies within 16 px (256 = 16 squared) of
                        // the point 16 px below the hero's top-left corner.
                        int relY2 = relY - Level.hero.getY() - 16;
                        if(sqdist + relY2 * relY2 < 256)
                            seen = true;
                    } while(!seen);
                    if(seen)
                    {
                        // Level.alarmRaised is shared, so one sighting switches every drone and
                        // sparkle to its alarm behaviour.
                        Level.alarmRaised = true;
                        // Level.updateSpawners runs only in the update where the sighting happens;
                        // later updates take the alarm branch instead.
                        Level.updateSpawners();
                        return;
                    }
                    break;
                }
                // Once the alarm is raised, drones alternate frames 0 and 1 every 80 units.
                timer -= delta;
                if(timer <= 0)
                {
                    // A frame other than 0 or 1 is left as is, though timer is still reloaded.
                    switch(getFrame())
                    {
                        case 0:
                            setFrame(1);
                            break;

                        case 1:
                            setFrame(0);
                            break;
                    }
                    timer = 80;
                    return;
                }
                break;

            case 9:
                // At full health the pickup is ignored and stays in the level; otherwise within 24
                // px it heals 50, capped at 100 (70 becomes 100), and is removed.
                if(Level.hero.health < 100)
                {
                    int dx = getX() - Level.hero.getX();
                    int dy = getY() - Level.hero.getY();
                    if(dx * dx + dy * dy < 576)
                    {
                        Level.hero.health += 50;
                        if(Level.hero.health > 100)
                            Level.hero.health = 100;
                        Level.showBanner(ImageCache.loadImage(39), 16, 16, 0, 1);
                        Level.removeActor(this);
                        return;
                    }
                }
                break;

            case 10:
                Trigger trigger = (Trigger)this;
                // triggered is set before the call and never cleared here, so a trigger fires
                // once. The gate is looked up in Level.gates by a boxed linkId and cast to Portal,
                // and the trigger itself is passed along.
                if(!trigger.triggered)
                {
                    int dx = getX() - Level.hero.getX();
                    int dy = getY() - Level.hero.getY();
                    if(dx * dx + dy * dy < 1024)
                    {
                        trigger.triggered = true;
                        Level.startFollow((Portal)Level.gates.get(new Integer(trigger.linkId)), trigger);
                    }
                }
                break;

            case 8:
                // Frames advance every 100 units and wrap through nextFrame, looping for as long
                // as the actor updates; case 6 below does the same.
                timer -= delta;
                if(timer <= 0)
                {
                    nextFrame();
                    timer = 100;
                    return;
                }
                break;

            case 6:
                timer -= delta;
                if(timer <= 0)
                {
                    nextFrame();
                    timer = 100;
                    return;
                }
                break;

            // framesLeft holds the frames still to play. Every 40 units one is consumed and the
            // frame advances.
            case 3:
                if(((HealthCrate)this).framesLeft > 0)
                {
                    // timer counts only while frames remain, and each step plays one frame, so 10
                    // queued frames take about 400 units.
                    timer -= delta;
                    if(timer <= 0)
                    {
                        nextFrame();
                        ((HealthCrate)this).framesLeft--;
                        timer = 40;
                        return;
                    }
                }
                break;

        }
    }

    /**
     * Type 11 loses hit points and, on reaching 0, is removed with an explosion added at its centre.
     */
    public void takeDamage(int points)
    {
        switch(type)
        {
            default:
                break;

            case 11:
                hitPoints -= points;
                if(hitPoints <= 0)
                {
                    Level.removeActor(this);
                    Level.addExplosionAt(getX() + width / 2, getY() + getHeight() / 2);
                }
                break;

            case 3:
                // HealthCrate hits never lower hit points; they queue more animation frames, but
                // only while fewer than 20 are pending, so a crate at 15 goes to 25 plus
                // Level.nextRandom(2) and further hits add nothing until it drops below 20.
                if(((HealthCrate)this).framesLeft < 20)
                    ((HealthCrate)this).framesLeft += 10 + Level.nextRandom(2);
                break;

            case 4:
                // A locked door is destroyed by any hit; destroy clears locked, so later hits do
                // nothing.
                if(((Door)this).locked)
                    destroy();
                break;
        }
    }

    public void destroy()
    {
        // Only doors react: they show frame 1, stop being targetable, unlock and add an explosion
        // at their centre.
        switch(type)
        {
            default:
                break;

            case 4:
                setFrame(1);
                targetable = false;
                ((Door)this).locked = false;
                Level.addExplosionAt(getX() + width / 2, getY() + getHeight() / 2);
                break;
        }
    }

    public final short directionToPoint(int x, int y)
    {
        // Uses the actor's centre but the given point as is; the result can be any of the eight
        // codes.
        return directionBetween(getX() + width / 2, getY() + getHeight() / 2, x, y);
    }

    // Steps cell by cell towards the player; fails on a solid cell, leaving the map or too many steps
    public final boolean canSeePlayer()
    {
        // Start is the actor's centre; the target is the point 16 px right and down from the
        // hero's top-left corner, and both are reduced to 16 px cells.
        int x = getX() + width / 2;
        int y = getY() + getHeight() / 2;
        int targetX = Level.hero.getX() + 16;
        int targetY = Level.hero.getY() + 16;
        int targetCellX = targetX / 16;
        int targetCellY = targetY / 16;
        int startCellX = x / 16;
        int startCellY = y / 16;
        int maxCellY = Level.heightPx / 16;
        boolean seen = true;
        // The walk is capped at one step per 16 px of canvas width plus height: a 240 by 320
        // canvas gives (240 + 320) / 16 = 35 steps.
        int maxSteps = (Level.canvas.getWidth() + Level.canvas.getHeight()) / 16;
        int steps = 0;
        do
        {
            // Each step aims from the current cell's centre, so the path re-aims at the target as
            // it goes; every code directionBetween returns has a case, so each step moves one
            // cell.
            short dir = directionBetween(startCellX * 16 + 8, startCellY * 16 + 8, targetX, targetY);
            switch(dir)
            {
                case 3:
                    startCellX++;
                    startCellY--;
                    break;

                case 9:
                    startCellX++;
                    startCellY++;
                    break;

                case 8:
                    startCellY++;
                    break;

                case 7:
                    startCellX--;
                    startCellY++;
                    break;

                case 6:
                    startCellX++;
                    break;

                case 4:
                    startCellX--;
                    break;

                case 2:
                    startCellY--;
                    break;

                case 1:
                    startCellX--;
                    startCellY--;
                    break;
            }
            steps++;
            // The target cell is checked before the solid test, so a solid target cell still
            // counts as seen; the start cell is never tested, and a walk that starts inside the
            // target cell steps out first.
            if(startCellX == targetCellX && startCellY == targetCellY)
                return true;
            // Leaving the grid or exceeding the step cap ends the walk as not seen.
            if(startCellX < 0 || startCellY < 0 || startCellX >= Level.widthPx / 16 || startCellY >= maxCellY || steps > maxSteps)
                break;
            
            // A solid cell ends the loop, and the method returns false.
            seen = !Level.solidGrid[startCellX][startCellY];
        } while(seen);
        return false;
    }

    /**
     * Moves through Level.moveActor and returns its result. An unknown direction moves nothing and
     * returns false.
     */
    public final boolean moveInDirection(int dir, int step)
    {
        // Straight steps keep step as given except downward, and other diagonals scale by
        // 1000/1412; downward moves (8, 7, 9) use 1000/1300 straight and 1000/1612 diagonal.
        // Example step 10: up or sideways 10, up-diagonals 7 per axis, straight down 7,
        // down-diagonals 6. Scaled values never fall below 1, but an unscaled step of 0 stays 0.
        int diagStep;
        if(dir != 8 && dir != 7 && dir != 9)
        {
            diagStep = Math.max(1000 * step / 1412, 1);
        } else
        {
            diagStep = Math.max(1000 * step / 1612, 1);
            step = Math.max(1000 * step / 1300, 1);
        }
        switch(dir)
        {
            default:
                break;

            case 3:
                return Level.moveActor(this, diagStep, -diagStep);

            case 9:
                return Level.moveActor(this, diagStep, diagStep);

            case 8:
                return Level.moveActor(this, 0, step);

            case 7:
                return Level.moveActor(this, -diagStep, diagStep);

            case 6:
                return Level.moveActor(this, step, 0);

            case 4:
                return Level.moveActor(this, -step, 0);

            case 2:
                return Level.moveActor(this, 0, -step);

            case 1:
                return Level.moveActor(this, -diagStep, -diagStep);
        }
        return false;
    }
}
