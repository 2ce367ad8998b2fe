/**
 * Adds a Turret2, ShooterEnemy or Soldier at a fixed point on a repeating countdown, running while
 * active or once Level.alarmRaised is set. A spawn is skipped when a live actor stands near the
 * point or the hero is too close, but the countdown restarts either way.
 */
public final class Spawner {
    /**
     * Starts at 0, so the first running update tries to spawn at once.
     */
    private int cooldown = 0;
    private int spawnInterval;
    private int spawnX;
    private int spawnY;
    private int kind;    // 0 = Turret2, 1 = ShooterEnemy, 2 = Soldier
    private boolean active;

    public Spawner(int x, int y, int kind, int interval, boolean active) {
        this.spawnInterval = interval;
        this.spawnX = x;
        this.spawnY = y;
        this.kind = kind;
        this.active = active;
    }

    public final void update(int elapsed) {
        if (this.active || Level.alarmRaised) {
            // spawns twice as fast once the alarm is raised
            this.cooldown -= Level.alarmRaised ? elapsed * 2 : elapsed;
            if (this.cooldown <= 0) {
                boolean occupied = false;
                // spawnY >> 4 is the spawn point's 16 px row; only actors in that one bucket count
                // as blockers.
                int size = Level.tileBuckets[this.spawnY >> 4].size();

                for (int i = 0; i < size; ++i) {
                    Actor actor = (Actor) Level.tileBuckets[this.spawnY >> 4].elementAt(i);
                    if (actor.hitPoints > 0) {
                        int dx = actor.getX() - this.spawnX;
                        int dy = actor.getY() - this.spawnY;
                        // 1024 is 32 squared, so a live actor within 32 px blocks the spawn.
                        if (dx * dx + dy * dy < 1024) {
                            occupied = true;
                        }
                    }
                }

                if (!occupied) {
                    int dx = Level.hero.getX() - this.spawnX;
                    int dy = Level.hero.getY() - this.spawnY;
                    // only spawn far enough away from the hero
                    int minDistance = Math.max(208, 176);
                    if (dx * dx + dy * dy > minDistance * minDistance) {
                        Actor spawned;
                        switch (this.kind) {
                            case 0:
                                spawned = new Turret2(this.spawnX, this.spawnY);
                                Level.addActor(spawned);
                                break;
                            case 1:
                                spawned = new ShooterEnemy(this.spawnX, this.spawnY);
                                Level.addActor(spawned);
                                break;

                            case 2:
                                spawned = new Soldier(this.spawnX, this.spawnY);
                                Level.addActor(spawned);
                                break;

                        }
                    }
                }

                // A blocked or too-close attempt still waits a full interval; a kind other than 0
                // to 2 spawns nothing.
                this.cooldown = this.spawnInterval;
            }
        }

    }
}
