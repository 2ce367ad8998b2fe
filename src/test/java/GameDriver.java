/*
 * Shared driver for the tests: it starts the MIDlet once per JVM, sends key events through
 * MicroEmulator's DisplayAccess, and reads the game's private fields by reflection. The game
 * thread's stack is used to tell which screen method runs. Actor positions are read by polling,
 * because rendering rewrites them. Waits are timed polls through until; waitFor turns a timeout
 * into an AssertionError that names the screens actually on the stack. Every test calls start
 * first and must leave the game on the main menu for the next test.
 */
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way the README does, in MicroEmulator's headless launcher with in-memory
 * records, once per test JVM, and drives it through the phone's keys.
 */
public abstract class GameDriver {
    // MicroEmulator gives game actions to the joystick alone: its arrows move, its centre (SHOOT) fires in a level
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SHOOT = -5, FIRE = 53, SELECT = -6, BACK = -7;

    static void start() throws Exception {
        // The canvas stays set once launched, so later tests reuse the running MIDlet and only
        // wait for its main menu.
        if (MetalCommando.canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "MetalCommando"});
        }
        waitFor("mainMenu", 15000);
    }

    /** New Game, the first level of the list, the intro skipped with 5: returns once the level runs. */
    static void newGame() throws Exception {
        press(SELECT);
        waitFor("levelSelect", 3000);
        press(SELECT);
        waitFor("showIntro", 3000);
        press(FIRE);
        waitForLevel();
    }

    /** Until the level is loaded and its soft keys (menu, equipment) are up. */
    static void waitForLevel() throws Exception {
        waitFor("runLevel", 6000);
        // The runLevel frame can appear before the soft keys are set; keys 3 and 8 mark the level
        // as ready for input.
        if (!until(() -> (Integer) get(GameScreen.class, "leftSoftKey") == 3 && (Integer) get(GameScreen.class, "rightSoftKey") == 8, 6000)) {
            throw new AssertionError("level not up");
        }
    }

    /**
     * Level 1's way to its top band: key 1 and the alarm panel in the pocket (the camera pans to
     * the gate it opens), then up the shaft through the gate that key 1 opens.
     */
    static void toTopBand() throws Exception {
        // The walks depend on each other's end points; each one starts from where the last one
        // left the hero.
        walkX(620);
        // the crate across the way, shot from the corridor's lower edge (a bullet hits what stands in
        // its own row or the one above), then back up within reach of the pocket's panel
        walkY(108);
        walkX(620);
        hold(SHOOT, 1500);
        walkY(90);
        walkX(620);
        // A non-null followTarget means the camera is still on the gate the panel opened; the
        // climb waits until it is back on the hero.
        if (!until(() -> get(Level.class, "followTarget") == null, 10000)) {
            throw new AssertionError("camera still on the gate");
        }
        walkX(340);
        walkY(6);
    }

    /** The actors of a class on the map. */
    static java.util.List<Actor> all(Class<?> type) {
        java.util.List<Actor> found = new java.util.ArrayList<Actor>();
        // Every row bucket is scanned, so an actor removed from its bucket is no longer found;
        // count and alive rely on this.
        for (int row = 0; row < Level.tileBuckets.length; row++) {
            for (Object actor : Level.tileBuckets[row]) {
                if (type.isInstance(actor)) {
                    found.add((Actor) actor);
                }
            }
        }
        return found;
    }

    /** The first actor of a class on the map, or null. */
    static Actor find(Class<?> type) {
        java.util.List<Actor> found = all(type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * An actor's place in the world. Level.render moves each actor to screen space while it paints
     * it on the game's thread, so a read counts only when a second one a moment later agrees.
     */
    static int worldX(Actor actor) throws Exception {
        return settled(actor, true);
    }

    static int worldY(Actor actor) throws Exception {
        return settled(actor, false);
    }

    private static int settled(Actor actor, boolean horizontal) throws Exception {
        while (true) {
            // The two reads are 2 ms apart, and the loop repeats until they agree, so a read taken
            // mid-render with screen coordinates is discarded.
            int first = horizontal ? actor.getX() : actor.getY();
            Thread.sleep(2);
            if (first == (horizontal ? actor.getX() : actor.getY())) {
                return first;
            }
        }
    }

    static Actor at(int x, int y) throws Exception {
        // y >> 4 selects the 16-pixel row bucket; y 80 gives row 5. Only an exact match of both x
        // and y counts.
        for (int i = 0; i < Level.tileBuckets[y >> 4].size(); i++) {
            Actor actor = (Actor) Level.tileBuckets[y >> 4].elementAt(i);
            if (worldX(actor) == x && worldY(actor) == y) {
                return actor;
            }
        }
        return null;
    }

    static int count(Class<?> type) {
        return all(type).size();
    }

    /** From the main menu: moves down to the item and selects it. */
    static void menu(int item) throws Exception {
        // Waits for the main menu first, so that DOWN presses go to the menu and not to a screen
        // that is closing.
        waitFor("mainMenu", 5000);
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** In a level: the equipment panel, the item, its description, and the send. */
    static void buy(int item) throws Exception {
        // BACK in a level opens the equipment panel on renderLoop, and DOWN counts from its top
        // entry; the tests use 5 as the time machine and 2 as a weapon.
        press(BACK);
        waitFor("renderLoop", 2000);
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(SELECT);
        press(SELECT);
    }

    /** A level's start, its title skipped with 5. */
    static void skipTitle() throws Exception {
        waitFor("showLevelTitle", 6000);
        press(FIRE);
        waitForLevel();
    }

    /** Levels 2 to 15: shoots the three mechs, then walks to the goal; mission complete follows. */
    static void clearPlainLevel() throws Exception {
        // Only ShooterEnemy actors are shot before he walks on to x 400.
        shoot(all(ShooterEnemy.class).toArray(new Actor[0]));
        walkX(400);
    }

    static boolean alive(Actor enemy) throws Exception {
        // A Turret2 is judged by its own alive flag; every other enemy counts as alive while its
        // row bucket still holds it.
        if (enemy instanceof Turret2) {
            return ((Turret2) enemy).alive;
        }
        return Level.tileBuckets[worldY(enemy) >> 4].contains(enemy);
    }

    /** Shoots until these enemies are dead; while none is in the crosshair, a step towards the nearest. */
    static void shoot(Actor... enemies) throws Exception {
        // The loop stops after at most 90 s; it returns early as soon as none of the enemies is
        // alive.
        long end = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < end) {
            Actor nearest = null;
            int x = worldX(Level.hero);
            for (Actor enemy : enemies) {
                if (alive(enemy) && (nearest == null || Math.abs(worldX(enemy) - x) < Math.abs(worldX(nearest) - x))) {
                    nearest = enemy;
                }
            }
            if (nearest == null) {
                return;
            }
            if (Level.aimerX == Integer.MAX_VALUE) {
                // With no target, he steps 12 px left or 24 px right towards the nearest enemy; a
                // hero at 1000 with an enemy at 1100 walks to 1024.
                walkX(worldX(nearest) < x ? x - 12 : x + 24);
            }
            hold(SHOOT, 1000);
        }
    }

    /** What the offscreen screen shows now. */
    static int[] screen() throws Exception {
        // Copies offscreenBuffer's ARGB pixels row by row; tests compare two copies to see whether
        // the screen changed.
        javax.microedition.lcdui.Image image = (javax.microedition.lcdui.Image) get(MetalCommando.canvas, "offscreenBuffer");
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    static void paid(boolean accepting) {
        // Every test that sets this flag clears it again in @After, because the shared JVM would
        // otherwise carry payment into the next test.
        org.microemu.cldc.sms.Connection.accepting = accepting;
    }

    /** Walks right to x in a level, shooting whatever stops him on the way. */
    static void fightTo(int x) throws Exception {
        // At most 15 rounds of walking, each followed by 1.5 s of fire when he stops short; it
        // also stops once the level is no longer running, for example after his death.
        for (int i = 0; i < 15 && on("runLevel") && walkX(x) < x; i++) {
            hold(SHOOT, 1500);
        }
    }

    /** Reads a field the game keeps to itself (static when owner is a Class). */
    static Object get(Object owner, String name) throws Exception {
        // Climbs the superclass chain until a class declares the name, so fields inherited from a
        // parent class are found too.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (!java.util.Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
            type = type.getSuperclass();
        }
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * A tap: down until the screen's loop has read it once, then up, so every screen takes it as one
     * step whatever its polling rate.
     */
    static void press(int key) throws Exception {
        // keyToMask gives the bit that GameScreen keeps for this key in keysPrevious; a key it
        // does not map gives 0.
        java.lang.reflect.Method toMask = GameScreen.class.getDeclaredMethod("keyToMask", int.class);
        toMask.setAccessible(true);
        int mask = (Integer) toMask.invoke(null, key);
        long end = System.currentTimeMillis() + 1000;
        // the last tap of this key must have been read as up again first
        while (((Integer) get(GameScreen.class, "keysPrevious") & mask) != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        display().keyPressed(key);
        end = System.currentTimeMillis() + 1000;
        // Holds the key until the screen loop has recorded its bit, for at most a second; a mask
        // of 0 skips this wait.
        while (mask != 0 && ((Integer) get(GameScreen.class, "keysPrevious") & mask) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        display().keyReleased(key);
        // An unmapped key cannot be watched, so a longer 400 ms pause gives its screen time to
        // react.
        Thread.sleep(mask == 0 ? 400 : 100);
    }

    static void hold(int key, long ms) throws Exception {
        // Held for a fixed time without polling, so how many reads it yields depends on the
        // screen's rate.
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
    }

    /** Holds an arrow until the hero reaches the given x (or y), or stops for a second; returns where he is. */
    static int walkX(int x) throws Exception {
        return walk(worldX(Level.hero) < x ? RIGHT : LEFT, x, true);
    }

    static int walkY(int y) throws Exception {
        return walk(worldY(Level.hero) < y ? DOWN : UP, y, false);
    }

    private static int walk(int key, int to, boolean horizontal) throws Exception {
        // The sign makes (to − at) * sign zero or negative once he reaches or passes the target.
        // Walking left from 620 to 340 gives (340 − 620) * −1 = 280, so he keeps going until at ≤
        // 340.
        int sign = key == RIGHT || key == DOWN ? 1 : -1;
        display().keyPressed(key);
        try {
            int last = Integer.MIN_VALUE;
            // The still timer restarts whenever the position changes; a full second without a
            // change counts as blocked.
            long still = System.currentTimeMillis();
            while (true) {
                int at = horizontal ? worldX(Level.hero) : worldY(Level.hero);
                if ((to - at) * sign <= 0 || System.currentTimeMillis() - still > 1000) {
                    return at;
                }
                if (at != last) {
                    last = at;
                    still = System.currentTimeMillis();
                }
                Thread.sleep(10);
            }
        } finally {
            // The key is released even when a read throws, and the 200 ms pause lets him stop
            // before the next command.
            display().keyReleased(key);
            Thread.sleep(200);
        }
    }

    /** Where the game's own thread is: the screen methods of GameScreen and SmsMenuScreen on its stack. */
    static String screens() {
        // Finds the thread whose stack holds GameScreen.run and joins its GameScreen and
        // SmsMenuScreen method names, innermost frame first, each followed by a space.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] stack = t.getStackTrace();
            StringBuilder names = new StringBuilder();
            boolean game = false;
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals("GameScreen") || e.getClassName().equals("SmsMenuScreen")) {
                    names.append(e.getMethodName()).append(' ');
                    game |= e.getMethodName().equals("run") && e.getClassName().equals("GameScreen");
                }
            }
            if (game) {
                return names.toString();
            }
        }
        return "";
    }

    static boolean on(String screen) {
        // The spaces on both sides match whole method names only, so run does not match runLevel.
        return (" " + screens()).contains(" " + screen + " ");
    }

    /** The image of the banner ("you need" 56, "you obtained" 57) once one shows, or null. */
    static Object banner(long ms) throws Exception {
        // The result of the wait is ignored; a null read afterwards covers the timeout.
        until(() -> get(Level.class, "banner") != null, ms);
        Object banner = get(Level.class, "banner");
        return banner == null ? null : get(banner, "image");
    }

    static void waitFor(String screen, long ms) throws Exception {
        if (!until(() -> on(screen), ms)) {
            throw new AssertionError("not on " + screen + " but on: " + screens());
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls the game's state until the condition holds or the time is up; returns whether it held. */
    static boolean until(Condition condition, long ms) throws Exception {
        // The condition is checked before any sleep, so one that already holds returns at once;
        // otherwise it is polled every 20 ms.
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** A record by its tag. Closing the store closes the game's handle too, so read after the flow. */
    static byte[] record(int tag) throws Exception {
        // Opens the existing store without creating it; ids start at 1, and ids with no record
        // throw and are skipped.
        RecordStore store = RecordStore.openRecordStore("MetalCommando", false);
        try {
            for (int id = 1; id <= store.getNextRecordID(); id++) {
                try {
                    byte[] data = store.getRecord(id);
                    // The first byte is the tag, and the first record carrying it is returned.
                    if (data[0] == tag) {
                        return data;
                    }
                } catch (Exception e) {
                }
            }
            return null;
        } finally {
            store.closeRecordStore();
        }
    }
}
