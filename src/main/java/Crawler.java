/*
 * A 32-pixel crawler that loops three idle frames until the hero fires nearby, then turns and
 * moves after the hero two pixels per update. Its frame counter steps every 80 timer units. The
 * facing it keeps in direction never reverses outright, and its frames, mirroring and movement are
 * all derived from that facing.
 */
import javax.microedition.lcdui.game.Sprite;

public final class Crawler extends Actor {
    private int frame;
    private boolean alerted = false;

    public Crawler(int x, int y) {
        super(ImageCache.loadImage(47), 32, 32);
        this.setPosition(x, y);
        super.timer = 80;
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
        Level.addBlastAt(this.getX()+16, this.getY()+24);


    }

    public final void update(int time) {
        this.timer -= time;
        int xD = this.getX()-Level.hero.getX();
        int yD = this.getY()-Level.hero.getY();
        // Alert is latched and never cleared; it needs the hero to be firing with a squared
        // distance under 6400, which is 80 pixels between top-left corners.
        if(Level.hero.firing && (xD*xD+yD*yD) < 6400){
            alerted = true;
        }
        // The frame counter wraps 0, 1, 2 and reloads 80, and it runs even while the crawler is
        // idle.
        if (this.timer <= 0) {
            frame = frame+1;
            if(frame>2){
                frame = 0;
            }
            this.timer = 80;
        }
        // Until alerted, the crawler shows frames 9 to 11 and neither turns nor moves.
        if(!alerted){
            this.setFrame(9+frame);
            return;
        }
        short direction = this.directionTo(Level.hero);
        // the mirrored frame is drawn one tile further right
        if(direction == 4){
            // Coming from 6, the switch below turns the facing to 2 rather than 4, so no shift is
            // made.
            if(this.direction !=direction && this.direction != 6){
                this.setPosition(this.getX()+32, this.getY());
            }
        } else if(this.direction ==4){
            this.setPosition(this.getX()-32, this.getY());
        }
        // A direct reversal becomes a quarter turn: from 2 a request for 8 gives 4, from 4 a 6
        // gives 8, from 6 a 4 gives 2, and from 8 a 2 gives 6; any other request is taken as is.
        switch (this.direction) {
            case 2:
                if(direction==8){
                    this.direction = 4;
                } else {
                    this.direction = direction;
                }
                break;
            case 4:
                if(direction==6){
                    this.direction = 8;
                } else {
                    this.direction = direction;
                }
                break;
            case 6:
                if(direction==4){
                    this.direction = 2;
                } else {
                    this.direction = direction;
                }
                break;
            case 8:
                if(direction==2){
                    this.direction = 6;
                } else {
                    this.direction = direction;
                }
                break;
        }

        // Each facing moves along the opposite code (2 with 8, 4 with 6). Facings 4 and 6 share
        // frames 6 to 8, with 4 drawn mirrored.
        switch (this.direction) {
            case 2:
                this.setFrame(frame);
                this.setTransform(Sprite.TRANS_NONE);
                this.moveInDirection(8, 2);
                break;
            case 4:
                this.setFrame(6+frame);
                this.setTransform(Sprite.TRANS_MIRROR);
                this.moveInDirection(6, 2);
                break;
            case 6:
                this.setFrame(6+frame);
                this.setTransform(Sprite.TRANS_NONE);
                this.moveInDirection(4, 2);
                break;
            case 8:
                this.setFrame(3+frame);
                this.setTransform(Sprite.TRANS_NONE);
                this.moveInDirection(2, 2);

                break;
        }
    }
}
