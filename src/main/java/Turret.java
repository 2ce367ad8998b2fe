/**
 * A one-hit-point, untargetable turret that wakes once the hero fires within 80 pixels (a squared
 * distance under 6400 between top-left corners) and then stays awake. While awake, it raises stage
 * from 0 to 2 by one step per 120 timer units and then holds it. Each update, its frame is the
 * stage plus a base set by the direction to the hero: 0 for 2, 3 for 6, 6 for 8 and 9 for 4. On
 * death it is removed, and a blast is added 8 pixels right of and 24 pixels below its corner.
 */
public final class Turret extends Actor {
    private boolean awake = false;
    private int stage = 0;

    public Turret(int x, int y) {
        super(ImageCache.loadImage(45), 16, 32);
        this.setPosition(x, y);
        super.hitPoints = 1;
        super.timer = 120;
        super.targetable = false;

    }

    public final void takeDamage(int amount) {
        this.hitPoints -= amount;
        if (this.hitPoints <= 0){
            destroy();
        }

    }

    public final void destroy() {
        Level.removeActor(this);
        Level.addBlastAt(this.getX()+8, this.getY()+24);


    }

    public final void update(int time) {
        int xD = this.getX()-Level.hero.getX();
        int yD = this.getY()-Level.hero.getY();
        if(Level.hero.firing && (xD*xD+yD*yD) < 6400){
            awake = true;
        }
        if(awake){
            this.timer -= time;
            if (this.timer <= 0 && stage < 2) {
                stage += 1;
                this.timer = 120;
            }
        }
        switch (this.directionTo(Level.hero)) {
            case 2:
                this.setFrame(stage+0);
                break;
            case 4:
                this.setFrame(stage+9);
                break;
            case 6:
                this.setFrame(stage+3);
                break;
            case 8:
                this.setFrame(stage+6);
                break;
        }
    }
}
