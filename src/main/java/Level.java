/*
 * Holds one playing level as static state and drives it each frame. The constructor empties
 * whatever the previous level left in the shared vectors, then loadLevel reads a binary resource
 * into four tiled layers, a solidity grid and actors filed into per-row buckets. Each frame,
 * update ticks spawners, nearby actors, explosions, flash effects and bullets, resolves bullet
 * hits, eases the camera and tests the goal, while render paints the layers and objects shifted by
 * the camera. moveActor and removeActor keep each actor in the bucket matching its current tile
 * row, which the update, render, collision and damage scans all rely on. A follow sequence started
 * by startFollow suspends spawner, actor, effect and bullet updates while the camera pans to a
 * portal.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * All level state is static, so only one level exists at a time and each new instance replaces the
 * previous one's data.
 */
public final class Level {
    /**
     * Live Bullet objects in world coordinates; stepped, collision-tested and removed in update,
     * painted in render.
     */
    private static Vector bullets;
    /**
     * Actors filed by tile row: an actor whose top edge is y sits in entry y >> 4, e.g. y = 70
     * goes to entry 4. Every scan clamps its row range to the array length.
     */
    public static Vector[] tileBuckets;
    /**
     * Particle2 effects, removed by update once their finished flag is set.
     */
    private static Vector explosions;
    /**
     * FlashEffect objects left by bullet impacts, removed by update once finished.
     */
    private static Vector flashes;
    private static Random random;
    public static int widthPx;
    public static int heightPx;
    public static int cameraX;
    public static int cameraY;
    public static GameScreen canvas;
    /**
     * Spawner objects created by object types 45 to 47; ticked by update outside the follow
     * sequence and by updateSpawners.
     */
    private static Vector spawners;
    private static Banner banner = null;
    private static Actor followTarget = null;
    private static Trigger alarmPanel = null;
    /**
     * Reused each frame to collect finished explosions and then finished flashes, so they are
     * removed after the loop over each vector ends instead of while it is being indexed.
     */
    private static Vector scratchList;
    /**
     * Bullets that hit something or left the play area this frame; taken out of bullets only after
     * the whole bullet loop has run.
     */
    private static Vector removedList;
    /**
     * Milliseconds left before the follow camera starts panning; counted down by update.
     */
    private static int followTimer = 0;
    public static Vector actors;
    public static Hashtable gates;
    /**
     * Indexed [column][row] in 16-pixel tiles; true marks a tile that stops bullets and blocks the
     * foot probes in moveActor.
     */
    public static boolean[][] solidGrid;
    public static int score = 0;
    public static int ammo = 0;
    /**
     * Level exit point in pixels; replaced when the level data holds object type 53, which stores
     * that object's position plus 16 on each axis.
     */
    public static int goalX = 365;
    public static int goalY = 48;
    /**
     * Zero while play goes on; once set elsewhere to a nonzero value, update counts it up each
     * frame and ends the level with outcome 1 after it passes 40, e.g. from 1 that takes 40
     * updates.
     */
    public static int deathCounter = 0;
    /**
     * Screen position of the aimer image; Integer.MAX_VALUE means hidden and is tested by both
     * render and update.
     */
    public static int aimerX = Integer.MAX_VALUE;
    public static int aimerY = -1;
    private static Image aimerImage;
    private static Image fireballImage;
    private static TiledLayer backLayer;
    private static TiledLayer frontLayer;
    private static TiledLayer backDecor;
    private static TiledLayer frontDecor;
    public static Cannon hero;
    public static boolean alarmRaised = false;

    /**
     * Resets the static state before building a new level: old vectors are emptied and layers
     * dropped before the garbage collector is asked to run, so the previous level's objects can be
     * freed before new images are created. hero is assigned before loadLevel because object type
     * 52 in the level data moves it; the counters and aimer are reset after loading.
     */
    public Level(GameScreen screen, Cannon player, String path) throws IOException {
        if (bullets != null) {
            bullets.removeAllElements();
        }

        if (tileBuckets != null) {
            for (int row = 0; row < tileBuckets.length; row++) {
                tileBuckets[row].removeAllElements();
            }

            // Set to null so loadLevel rebuilds it at the new map's height.
            tileBuckets = null;
        }

        if (explosions != null) {
            explosions.removeAllElements();
        }

        if (flashes != null) {
            flashes.removeAllElements();
        }

        if (spawners != null) {
            spawners.removeAllElements();
        }

        banner = null;
        followTarget = null;
        alarmPanel = null;
        actors = null;
        if (scratchList != null) {
            scratchList.removeAllElements();
        }

        if (removedList != null) {
            removedList.removeAllElements();
        }

        if (gates != null) {
            gates.clear();
        }

        fireballImage = null;
        frontLayer = null;
        backLayer = null;
        frontDecor = null;
        backDecor = null;
        Runtime.getRuntime().gc();
        scratchList = new Vector();
        removedList = new Vector();
        actors = new Vector();
        random = new Random();
        fireballImage = Image.createImage("/sprites/fireball.png");
        aimerImage = ImageCache.loadImage(58);
        hero = player;
        bullets = new Vector();
        explosions = new Vector();
        flashes = new Vector();
        spawners = new Vector();
        gates = new Hashtable(20);
        canvas = screen;
        // Every vector that loadLevel fills through addActor and addSpawner must already exist
        // before this call.
        this.loadLevel(path);
        ammo = 0;
        followTimer = 0;
        alarmRaised = false;
        aimerX = Integer.MAX_VALUE;
        aimerY = -1;
        deathCounter = 0;
        Runtime.getRuntime().gc();
    }

    /**
     * Reads the level resource in a fixed order of unsigned bytes: a count of decor tiles and
     * their tileset indices, the back grid size and cells, the front grid size and cells, one
     * solidity byte per front cell, then a count of objects and their records. Any exception,
     * including a missing resource, is caught and ignored, leaving whatever had been built so far.
     */
    private void loadLevel(String path) {
        try {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
            int tileCount = in.readUnsignedByte();
            int[] tileIds = new int[tileCount];

            for (int idx = 0; idx < tileCount; idx++) {
                tileIds[idx] = in.readUnsignedByte();
            }

            // Maps a tileset index to its 1-based tile index in decorTiles, since TiledLayer
            // treats 0 as an empty cell.
            Hashtable decorIndex = new Hashtable(tileCount);
            int cols = in.readUnsignedByte();
            int rows = in.readUnsignedByte();
            // Tiles are 16 pixels square, so a 30 by 20 map is 480 by 320 pixels.
            widthPx = cols * 16;
            heightPx = rows * 16;
            tileBuckets = new Vector[heightPx];

            for (int row = 0; row < heightPx; row++) {
                tileBuckets[row] = new Vector();
            }

            Image tileset = Image.createImage("/tilesets/tileset2.png");
            Runtime.getRuntime().gc();
            // Holds one 16-pixel cell per listed tile, laid out left to right at the tileset's
            // width, plus one spare row: with a 64-pixel tileset and 10 tiles, 160 / 64 = 2, plus
            // 1 gives 3 rows, 48 pixels high.
            Image decorTiles = Image.createImage(tileset.getWidth(), (tileCount * 16 / tileset.getWidth() + 1) * 16);
            int tilesetWidth = tileset.getWidth();
            Sprite stamp = new Sprite(tileset, 16, 16);

            // copy the listed tiles, mirrored, into a separate tileset for the decor layers
            for (int idx = 0; idx < tileCount; idx++) {
                decorIndex.put(new Integer(tileIds[idx]), new Integer(idx + 1));
                stamp.setFrame(tileIds[idx]);
                stamp.setTransform(Sprite.TRANS_MIRROR);
                // Tile idx lands in frame idx of decorTiles: with a 64-pixel width, idx 5 gives x
                // = 80 % 64 = 16 and y = 80 / 64 * 16 = 16, the second cell of the second row,
                // which TiledLayer numbers 6, matching idx + 1.
                stamp.setPosition(idx * 16 % tilesetWidth, idx * 16 / tilesetWidth * 16);
                stamp.paint(decorTiles.getGraphics());
            }

            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();
            backLayer = new TiledLayer(cols, rows, tileset, 16, 16);
            frontLayer = new TiledLayer(cols, rows, tileset, 16, 16);
            backDecor = new TiledLayer(cols, rows, decorTiles, 16, 16);
            frontDecor = new TiledLayer(cols, rows, decorTiles, 16, 16);

            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    int cell;
                    // Values below 128 are tileset indices used as they are, with 0 leaving the
                    // cell empty; higher values name tileset index cell - 129, e.g. 140 means 11,
                    // drawn on the mirrored decor layer. An index not listed in the header gives a
                    // null lookup, and the resulting exception ends loading.
                    if ((cell = in.readUnsignedByte()) < 128) {
                        backLayer.setCell(col, row, cell);
                    } else {
                        backDecor.setCell(col, row, ((Integer) decorIndex.get(new Integer(cell - 129))).intValue());
                    }
                }
            }

            // The front grid carries its own size, and the solidity grid below uses this size, not
            // the back grid's.
            cols = in.readUnsignedByte();
            rows = in.readUnsignedByte();

            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    int cell;
                    if ((cell = in.readUnsignedByte()) < 128) {
                        frontLayer.setCell(col, row, cell);
                    } else {
                        frontDecor.setCell(col, row, ((Integer) decorIndex.get(new Integer(cell - 129))).intValue());
                    }
                }
            }

            Runtime.getRuntime().gc();
            solidGrid = new boolean[cols][rows];

            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    // Only a byte equal to 1 marks a solid tile; any other value is open.
                    solidGrid[col][row] = in.readUnsignedByte() == 1;
                }
            }

            Runtime.getRuntime().gc();
            int objectCount = in.readUnsignedByte();

            for (int idx = 0; idx < objectCount; idx++) {
                int type = in.readUnsignedByte();
                // Coordinates are two bytes combined as high * 255 + low, so bytes 1 and 10 give
                // 265.
                int x = in.readUnsignedByte() * 255 + in.readUnsignedByte();
                int y = in.readUnsignedByte() * 255 + in.readUnsignedByte();
                // Extra bytes depend on the type and are read in argument order, left to right;
                // unlisted types read none, so a new type carrying extra data must read them here
                // or every later record is misread.
                switch (type) {
                    case 0:
                        addActor(new Pickup3(x, y, in.readUnsignedByte()));
                        break;
                    case 1:
                        addActor(new Pickup(7, x, y));
                        break;
                    case 8:
                        addActor(new Door(ImageCache.loadImage(53), x, y));
                        break;
                    case 9:
                        addActor(new Door(ImageCache.loadImage(54), x, y));
                        break;
                    case 11:
                        addActor(new Pickup(14, x, y));
                        break;
                    case 12:
                        addActor(new Pickup(15, x, y));
                        break;
                    case 13:
                        addActor(new Pickup(16, x, y));
                        break;
                    case 14:
                        addActor(new Explosion(x, y));
                        break;
                    case 15:
                        addActor(new Pickup(17, x, y));
                        break;
                    case 16:
                        addActor(new Pickup(18, x, y));
                        break;
                    case 17:
                        addActor(new Drone2(x, y, in.readUnsignedByte()));
                        break;
                    case 18:
                        addActor(new Coin(x, y, in.readUnsignedByte()));
                        break;
                    case 19:
                        addActor(new Drone(x, y));
                        break;
                    case 21:
                        addActor(new Pickup2(30, x, y));
                        break;
                    case 26:
                        addActor(new Spark(x, y));
                        break;
                    case 28:
                        addActor(new Trigger(x, y, in.readUnsignedByte()));
                        break;
                    case 29:
                        addActor(new Pickup(19, x, y));
                        break;
                    case 30:
                        addActor(new Pickup(20, x, y));
                        break;
                    case 31:
                        addActor(new Pickup(21, x, y));
                        break;
                    case 32:
                        addActor(new Pickup(22, x, y));
                        break;
                    case 33:
                        addActor(new Pickup(23, x, y));
                        break;
                    case 34:
                        addActor(new Pickup(24, x, y));
                        break;
                    case 35:
                        addActor(new Pickup(25, x, y));
                        break;
                    case 36:
                        addActor(new Pickup(26, x, y));
                        break;
                    case 37:
                        addActor(new HealthCrate(x, y));
                        break;
                    case 40:
                        addActor(new Pickup(28, x, y));
                        break;
                    case 43:
                        addActor(new Portal(x, y, in.readUnsignedByte(), in.readUnsignedByte()));
                        break;
                    case 45:
                        // The first extra byte picks a fixed enemy (0) or a Spawner; a spawner
                        // then reads an interval byte scaled by 1000, e.g. 3 gives 3000, and a
                        // byte where 1 sets its last argument. Types 45 to 47 share this layout
                        // and differ only in spawner kind 0, 1 or 2.
                        if (in.readUnsignedByte() == 0) {
                            addActor(new Turret2(x, y));
                        } else {
                            addSpawner(new Spawner(x, y, 0, in.readUnsignedByte() * 1000, in.readUnsignedByte() == 1));
                        }
                        break;
                    case 46:
                        if (in.readUnsignedByte() == 0) {
                            addActor(new ShooterEnemy(x, y));
                        } else {
                            addSpawner(new Spawner(x, y, 1, in.readUnsignedByte() * 1000, in.readUnsignedByte() == 1));
                        }
                        break;
                    case 47:
                        if (in.readUnsignedByte() == 0) {
                            addActor(new Soldier(x, y));
                        } else {
                            addSpawner(new Spawner(x, y, 2, in.readUnsignedByte() * 1000, in.readUnsignedByte() == 1));
                        }
                        break;
                    case 48:
                        addActor(new Turret(x, y));
                        break;
                    case 49:
                        addActor(new Turret3(x, y));
                        break;
                    case 50:
                        addActor(new Crawler(x, y));
                        break;
                    case 51:
                        addActor(new Robot(x, y));
                        break;
                    case 52:
                        // The hero is only moved here, not put into a tile bucket.
                        hero.setPosition(x, y);
                        break;
                    case 53:
                        goalX = x + 16;
                        goalY = y + 16;
                }
            }

            in.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Ticks every spawner with Integer.MAX_VALUE as the elapsed time, where update passes the real
     * frame time, and runs whether or not a follow sequence is active.
     */
    public static void updateSpawners() {
        int count = spawners.size();

        for (int idx = 0; idx < count; idx++) {
            ((Spawner) spawners.elementAt(idx)).update(Integer.MAX_VALUE);
        }
    }

    /**
     * Result is the signed remainder of Random.nextInt(), so it lies strictly between -bound and
     * bound and can be negative, e.g. -7 % 5 = -2; a bound of 0 throws ArithmeticException.
     */
    public static int nextRandom(int bound) {
        return random.nextInt() % bound;
    }

    /**
     * Files the actor by its current top edge; an actor moved later has to go through moveActor,
     * or removeActor will search the wrong bucket. A negative y throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void addActor(Actor actor) {
        tileBuckets[actor.getY() >> 4].addElement(actor);
    }

    private static void addSpawner(Spawner spawner) {
        spawners.addElement(spawner);
    }

    /**
     * Ignored while a banner is showing, so the first request stays until clearBanner.
     */
    public static void showBanner(Image image, int frameWidth, int frameHeight, int frame, int type) {
        if (banner == null) {
            banner = new Banner(image, frameWidth, frameHeight, frame, type);
        }
    }

    public static void clearBanner() {
        banner = null;
    }

    /**
     * Draw order matters: the back layers go under actors, bullets and explosions, the front layers
     * cover them, and flash effects, the aimer and the banner are drawn on top.
     */
    public static void render(Graphics g) {
        // Layers are placed at the negative camera offset, so world pixel (cameraX, cameraY) lands
        // at the screen's top-left.
        backLayer.setPosition(-cameraX, -cameraY);
        backLayer.paint(g);
        backDecor.setPosition(-cameraX, -cameraY);
        backDecor.paint(g);
        // Thirteen rows of 16 pixels fill the 208-pixel view, and two extra rows each side catch
        // actors overlapping the edges, e.g. cameraY = 100 paints rows 4 to 20.
        int count = Math.min(cameraY / 16 + 13 + 2, tileBuckets.length);

        for (int row = Math.max(cameraY / 16 - 2, 0); row < count; row++) {
            int rowSize = tileBuckets[row].size();

            for (int idx = 0; idx < rowSize; idx++) {
                Actor actor;
                if ((actor = (Actor) tileBuckets[row].elementAt(idx)).getX() >= cameraX - 32 || actor.getX() <= cameraX + canvas.getWidth()) {
                    // Sprites keep world coordinates, so each is shifted into screen space just
                    // for paint and shifted straight back; leaving out the restore would corrupt
                    // its position for the next update.
                    actor.setPosition(actor.getX() - cameraX, actor.getY() - cameraY);
                    actor.paint(g);
                    actor.setPosition(actor.getX() + cameraX, actor.getY() + cameraY);
                }
            }
        }

        count = bullets.size();

        int idx;
        for (idx = 0; idx < count; idx++) {
            Sprite sprite = (Sprite) bullets.elementAt(idx);
            sprite.setPosition(sprite.getX() - cameraX, sprite.getY() - cameraY);
            sprite.paint(g);
            sprite.setPosition(sprite.getX() + cameraX, sprite.getY() + cameraY);
        }

        count = explosions.size();

        for (idx = 0; idx < count; idx++) {
            Particle2 explosion = (Particle2) explosions.elementAt(idx);
            explosion.setPosition(explosion.getX() - cameraX, explosion.getY() - cameraY);
            explosion.paint(g);
            explosion.setPosition(explosion.getX() + cameraX, explosion.getY() + cameraY);
        }

        frontLayer.setPosition(-cameraX, -cameraY);
        frontLayer.paint(g);
        frontDecor.setPosition(-cameraX, -cameraY);
        frontDecor.paint(g);
        count = flashes.size();

        for (idx = 0; idx < count; idx++) {
            FlashEffect effect = (FlashEffect) flashes.elementAt(idx);
            effect.setPosition(effect.getX() - cameraX, effect.getY() - cameraY);
            effect.paint(g);
            effect.setPosition(effect.getX() + cameraX, effect.getY() + cameraY);
        }

        if (aimerX != Integer.MAX_VALUE) {
            // Aimer coordinates are already screen-relative, so no camera offset is applied.
            g.drawImage(aimerImage, aimerX, aimerY, 0);
        }

        if (banner != null) {
            banner.draw(g);
        }
    }

    /**
     * Same as spawnFireballFull with explodes false, so impacts leave a FlashEffect.
     */
    public static void spawnFireball(int x, int y, int dx, int dy, int damage, int kind, boolean fromHero) {
        spawnFireballFull(x, y, dx, dy, damage, kind, fromHero, false);
    }

    public static void spawnFireballFull(int x, int y, int dx, int dy, int damage, int kind, boolean fromHero, boolean explodes) {
        Bullet bullet = new Bullet(fireballImage, kind);
        bullet.dx = dx;
        bullet.dy = dy;
        // explodes chooses a Particle2 or a FlashEffect on impact.
        bullet.fromHero = fromHero;
        bullet.damage = damage;
        // The sprite position and the scaled fields below start at the same point: x = 37 places
        // the sprite at 37 and sets bullet.x to 3700.
        bullet.setPosition(x, y);
        // position kept in hundredths of a pixel
        bullet.x = x * 100;
        bullet.y = y * 100;
        bullet.explodes = explodes;
        bullets.addElement(bullet);
    }

    public static void addExplosionAt(int x, int y) {
        explosions.addElement(new Particle2(x, y));
    }

    /**
     * Damages every actor in the scanned rows whose offset point passes the distance test: 6
     * points to other actors, canvas.difficulty to the hero.
     */
    public static void damageAround(int centerX, int centerY, int radius) {
        int radiusSq = radius * radius;
        // Rows within 5 of the centre row are scanned.
        int lastRow = Math.min(tileBuckets.length, (centerY >> 4) + 5);

        for (int row = Math.max(0, (centerY >> 4) - 5); row < lastRow; row++) {
            for (int idx = 0; idx < tileBuckets[row].size(); idx++) {
                Actor actor = (Actor) tileBuckets[row].elementAt(idx);
                // The tested point is the actor's bottom-right corner moved back by radius: centre
                // (100, 100), radius 20 and a 16 by 16 actor at (90, 90) give dx = dy = 106 - 120
                // = -14, and 196 + 196 = 392 < 400, so it is hit.
                int dx = actor.getX() + actor.getWidth() - centerX - radius;
                int dy = actor.getY() + actor.getHeight() - centerY - radius;
                if (dx * dx + dy * dy < radiusSq) {
                    actor.takeDamage(actor != hero ? 6 : canvas.difficulty);
                }
            }
        }

    }

    public static void addBlastAt(int x, int y) {
        explosions.addElement(new Blast(x, y));
    }

    private static void addFlashAt(int x, int y) {
        flashes.addElement(new FlashEffect(x, y));
    }

    /**
     * Starts the follow sequence run by update; until the target becomes passable, spawners,
     * actors, effects and bullets are not updated. The 800 on the timer is consumed by the elapsed
     * times passed to update.
     */
    public static void startFollow(Portal target, Trigger panel) {
        followTarget = target;
        aimerX = -1;
        followTimer = 800;
        alarmPanel = panel;
    }

    /**
     * Runs one frame, passing elapsed on to spawners, actors, effects and the follow timer. The
     * body sits in a try, so any ArrayIndexOutOfBoundsException clears all bullets and ends the
     * frame early, skipping the camera move and the goal test.
     */
    public static void update(int elapsed) {
        try {
            int targetX;
            int targetY;
            if (banner != null) {
                banner.tick(elapsed);
            }

            if (deathCounter != 0) {
                deathCounter++;
                if (deathCounter > 40) {
                    canvas.outcome = 1;
                    canvas.stop();
                }
            }

            int actorCount = actors.size();

            for (int idx = 0; idx < actorCount; idx++) {
                Actor actor = (Actor) actors.elementAt(idx);
                int ax = actor.getX();
                int ay = actor.getY();
                // Actors in this list outside the view plus a margin (32 pixels left and above,
                // the 176 by 208 screen size right and below) are taken out of their tile bucket
                // only; they stay in actors.
                if (ax < cameraX - 32 || ax > cameraX + 176 || ay < cameraY - 32 || ay > cameraY + 208) {
                    removeActor(actor);
                }
            }

            // The normal branch; while a follow target is set, everything in it is skipped.
            if (followTarget == null) {
                int spawnerCount = spawners.size();

                for (int idx = 0; idx < spawnerCount; idx++) {
                    ((Spawner) spawners.elementAt(idx)).update(elapsed);
                }

                // Actors are updated within six rows above and below the view and from 16 pixels
                // left of it to its right edge; actors beyond that stay frozen until the camera
                // nears them.
                int lastRow = Math.min(cameraY / 16 + 13 + 6, tileBuckets.length);
                int minX = cameraX - 16;
                int maxX = cameraX + 176;

                for (int row = Math.max(cameraY / 16 - 6, 0); row < lastRow; row++) {
                    // size() is read on every pass, so actors added to this row during an update
                    // are also reached in the same frame.
                    for (int idx = 0; idx < tileBuckets[row].size(); idx++) {
                        Actor actor;
                        int ax;
                        if ((ax = (actor = (Actor) tileBuckets[row].elementAt(idx)).getX()) >= minX && ax < maxX) {
                            actor.update(elapsed);
                        }
                    }
                }

                scratchList.removeAllElements();

                int explosionCount = explosions.size();
                // The count is fixed before the loop, so effects appended while updating wait for
                // the next frame.
                for (int idx = 0; idx < explosionCount; idx++) {
                    Particle2 explosion = (Particle2) explosions.elementAt(idx);
                    explosion.update(elapsed);
                    if (explosion.finished) {
                        scratchList.addElement(explosion);
                    }
                }

                int expiredCount = scratchList.size();

                for (int idx = 0; idx < expiredCount; idx++) {
                    explosions.removeElement(scratchList.elementAt(idx));
                }

                scratchList.removeAllElements();
                int effectCount = flashes.size();

                for (int idx = 0; idx < effectCount; idx++) {
                    FlashEffect effect = (FlashEffect) flashes.elementAt(idx);
                    effect.tick(elapsed);
                    if (effect.finished) {
                        scratchList.addElement(effect);
                    }
                }

                int finishedCount = scratchList.size();

                for (int idx = 0; idx < finishedCount; idx++) {
                    flashes.removeElement(scratchList.elementAt(idx));
                }

                removedList.removeAllElements();
                int bulletCount = bullets.size();

                bullets:
                for (int idx = 0; idx < bulletCount; idx++) {
                    Bullet bullet = (Bullet) bullets.elementAt(idx);
                    bullet.step();
                    int bx = bullet.getX();
                    int by = bullet.getY();
                    // A bullet is kept only while inside the map, with a 16-pixel margin at the
                    // right and bottom, and within 32 pixels of the 176 by 208 view; otherwise it
                    // is dropped without any effect.
                    if (bx < widthPx - 16 && by < heightPx - 16 && bx >= 0 && by >= 0 && bx >= cameraX - 32 && bx <= cameraX + 176 + 32 && by < cameraY + 208 + 32 && by >= cameraY - 32) {
                        int row = by >> 4;

                        for (int rowSize = tileBuckets[row].size(), slot = 0; slot < rowSize; slot++) {
                            Actor actor;
                            // When fromHero is set, the bullet came from the hero and passes
                            // through it; only actors with hittable set can be hit.
                            if (((actor = (Actor) tileBuckets[row].elementAt(slot)) != hero || !bullet.fromHero) && actor.hittable && bullet.collidesWith(actor, false)) {
                                removedList.addElement(bullet);
                                actor.takeDamage(bullet.damage);
                                if (bullet.explodes) {
                                    addExplosionAt(bx + 4, by + 4);
                                } else {
                                    addFlashAt(bx, by);
                                }
                                continue bullets;
                            }
                        }

                        // Actors are filed by their top edge, so one whose top lies in the row
                        // above can still reach into the bullet's row; that row is checked too.
                        if (row > 0) {
                            int rowSize = tileBuckets[row - 1].size();

                            for (int slot = 0; slot < rowSize; slot++) {
                                Actor actor;
                                if (((actor = (Actor) tileBuckets[row - 1].elementAt(slot)) != hero || !bullet.fromHero) && actor.hittable) {
                                    if (bullet.collidesWith(actor, false)) {
                                        removedList.addElement(bullet);
                                        actor.takeDamage(bullet.damage);
                                        if (bullet.explodes) {
                                            addExplosionAt(bx + 4, by + 4);
                                        } else {
                                            addFlashAt(bx, by);
                                        }
                                        continue bullets;
                                    }
                                }
                            }
                        }

                        // Probes the tile under (bx + 2, by + 24), e.g. a bullet at (40, 50) tests
                        // column 42 >> 4 = 2, row 74 >> 4 = 4.
                        if (solidGrid[bx + 2 >> 4][by + 24 >> 4]) {
                            removedList.addElement(bullet);
                            if (bullet.explodes) {
                                addExplosionAt(bx + 4, by + 4);
                            } else {
                                addFlashAt(bx, by);
                            }
                            continue;
                        }
                    } else {
                        removedList.addElement(bullet);
                    }
                }

                int removedCount = removedList.size();

                for (int idx = 0; idx < removedCount; idx++) {
                    bullets.removeElement(removedList.elementAt(idx));
                }

                // camera leads in the direction the hero aims
                switch (hero.aimDir) {
                    case 1:
                        // 88 and 104 are half the 176 by 208 view, so the base case centres hero x
                        // + 16, y + 16 on screen; 44 and 52 are a quarter of the view, leading
                        // toward the aim. aimDir follows a 3 by 3 keypad layout, 1 up-left to 9
                        // down-right, with 5 and unknown values centred.
                        targetX = hero.getX() - 88 + 16 - 44;
                        targetY = hero.getY() - 104 + 16 - 52;
                        break;
                    case 2:
                        targetX = hero.getX() - 88 + 16;
                        targetY = hero.getY() - 104 + 16 - 52;
                        break;
                    case 3:
                        targetX = hero.getX() - 88 + 16 + 44;
                        targetY = hero.getY() - 104 + 16 - 52;
                        break;
                    case 4:
                        targetX = hero.getX() - 88 + 16 - 44;
                        targetY = hero.getY() - 104;
                        break;
                    case 5:
                    default:
                        targetX = hero.getX() - 88 + 16;
                        targetY = hero.getY() - 104 + 16;
                        break;
                    case 6:
                        targetX = hero.getX() - 88 + 16 + 44;
                        targetY = hero.getY() - 104 + 16;
                        break;
                    case 7:
                        targetX = hero.getX() - 88 + 16 - 44;
                        targetY = hero.getY() - 104 + 16 + 52;
                        break;
                    case 8:
                        targetX = hero.getX() - 88 + 16;
                        targetY = hero.getY() - 104 + 16 + 52;
                        break;
                    case 9:
                        targetX = hero.getX() - 88 + 16 + 44;
                        targetY = hero.getY() - 104 + 16 + 52;
                }
            } else {
                // Follow sequence: while the timer is above 500 the camera holds still; from 500
                // down to 0 alarmPanel is held on frame 0; afterwards the camera pans to the
                // target. Once within about 22 pixels (squared distance under 512), the target is
                // updated until passable, which ends the follow.
                if (followTimer <= 0) {
                    targetX = followTarget.getX() - 88 + followTarget.width / 2;
                    targetY = followTarget.getY() - 104 + followTarget.getHeight() / 2;
                    int dx = cameraX - targetX;
                    int dy = cameraY - targetY;
                    if (dx * dx + dy * dy < 512) {
                        followTarget.hittable = false;
                        followTarget.update(elapsed);
                        if (followTarget.passable) {
                            followTarget = null;
                        }
                    }
                } else {
                    if (followTimer <= 500) {
                        targetX = cameraX;
                        targetY = cameraY;
                        alarmPanel.setFrame(0);
                    } else {
                        targetX = cameraX;
                        targetY = cameraY;
                    }

                    // With elapsed 50, the camera holds for 6 updates (800 down to 550), the panel
                    // is set for 10 more (500 down to 50), and panning starts once the timer
                    // reaches 0.
                    followTimer -= elapsed;
                }

                // The aimer stays hidden for the whole follow sequence.
                aimerX = Integer.MAX_VALUE;
            }

            // move the camera a tenth of the way to its target
            int stepX = (targetX - cameraX) / 10;
            // Integer division truncates toward zero: a gap of 95 moves 9 pixels and any gap under
            // 10 moves nothing, so the camera settles up to 9 pixels short of its target.
            int stepY = (targetY - cameraY) / 10;
            cameraX += stepX;
            cameraY += stepY;
            // The aimer is drawn in screen coordinates, so it is shifted against the camera step
            // to stay over the same world point.
            if (aimerX != Integer.MAX_VALUE) {
                aimerX -= stepX;
                aimerY -= stepY;
            }

            // Reached when hero x + 16, y + 16 is within 32 pixels of the goal, since 32 squared
            // is 1024; outcome 2 then stops the game.
            int goalDx = goalX - hero.getX() - 16;
            int goalDy = goalY - hero.getY() - 16;
            if (goalDx * goalDx + goalDy * goalDy < 1024) {
                canvas.outcome = 2;
                canvas.stop();
                return;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            bullets.removeAllElements();
        }

    }

    /**
     * Tries to move the actor by (dx, dy) and returns whether it moved. The new position is
     * applied first and tested; if blocked the old one is restored, so callers see either the full
     * move or none.
     */
    public static boolean moveActor(Actor actor, int dx, int dy) {
        int oldX = actor.getX();
        int oldY = actor.getY();
        actor.setPosition(oldX + dx, oldY + dy);
        boolean blocked = false;
        // Moves that leave the map, or put a foot probe below off it, are refused outright.
        if (actor.getX() >= 0 && actor.getX() + 17 < widthPx && actor.getY() >= 0 && actor.getY() + 34 < heightPx) {
            // only the lower half of the sprite collides with other actors
            actor.defineCollisionRectangle(actor.width / 5, actor.getHeight() / 2, actor.width - actor.width / 5, actor.getHeight() / 2 - 1);

            // The rectangle set above spans x from width / 5 over width - width / 5 pixels and the
            // lower half less one pixel, e.g. a 20 by 32 actor tests x 4 to 19, y 16 to 30. Rows
            // from two above the actor's row to one below are scanned, e.g. y = 70 scans rows 2 to
            // 5, and the loop does not stop at the first block.
            for (int lastRow = Math.min(tileBuckets.length, actor.getY() / 16 + 2), row = Math.max(0, actor.getY() / 16 - 2); row < lastRow; row++) {
                int rowSize = tileBuckets[row].size();

                for (int idx = 0; idx < rowSize; idx++) {
                    Actor other = (Actor) tileBuckets[row].elementAt(idx);
                    // Passable actors never block movement.
                    if (actor != other && !other.passable && actor.collidesWith(other, false)) {
                        blocked = true;
                    }
                }
            }

            // The full-size rectangle is restored so later collision tests on this actor use its
            // whole frame.
            actor.defineCollisionRectangle(0, 0, actor.getWidth(), actor.getHeight());
            // Four foot probes test the tiles under (x + 7, y + 28), (x + 17, y + 28), (x + 7, y +
            // 34) and (x + 17, y + 34); the bounds test above keeps x + 17 and y + 34 inside the
            // map's pixel size.
            if (solidGrid[(actor.getX() + 7) / 16][(actor.getY() + 34) / 16] || solidGrid[(actor.getX() + 17) / 16][(actor.getY() + 34) / 16] || solidGrid[(actor.getX() + 7) / 16][(actor.getY() + 28) / 16] || solidGrid[(actor.getX() + 17) / 16][(actor.getY() + 28) / 16]) {
                blocked = true;
            }
        } else {
            blocked = true;
        }

        if (blocked) {
            actor.setPosition(oldX, oldY);
        } else if (actor.getY() / 16 != oldY / 16) {
            tileBuckets[oldY / 16].removeElement(actor);
            tileBuckets[actor.getY() / 16].addElement(actor);
        }

        return !blocked;
    }

    /**
     * Looks only in the bucket for the actor's current top edge, so it relies on the actor having
     * been filed by addActor and moved only through moveActor.
     */
    public static void removeActor(Actor actor) {
        tileBuckets[actor.getY() >> 4].removeElement(actor);
    }
}
