/*
 * A hostile 32-pixel soldier whose hit points grow with difficulty. Each update it refreshes line
 * of sight every 500 units and re-aims its facing once its facing timer passes 999, turning
 * randomly after repeated blocked moves. It then strikes when close, walks four pixels along its
 * facing, or idles while unseen. A shared pose counter bounces between 0 and 2 on a 150 timer, and
 * the facing and strike flag choose which group of three frames it indexes. Death scores 4 and may
 * drop a Spark.
 */
import javax.microedition.lcdui.game.Sprite;

public final class Soldier extends Actor {
    private int pose;
    private boolean striking = false;
    private boolean reverse = false;
    private boolean seesPlayer = false;
    private int thinkTimer = 500;
    private int blockedMoves = 0;
    private boolean flipped = false;
    private int facingTimer = 0;

    public Soldier(int x, int y) {
        super(ImageCache.loadImage(48), 32, 32);
        this.setPosition(x, y);
        // Difficulty 0 gives 40 hit points and each level adds 20, so difficulty 2 gives 80.
        super.hitPoints = 40+Level.canvas.difficulty*20;
        super.hostile = true;
    }

    public final void takeDamage(int amount) {
        super.hitPoints -= amount;
        if (super.hitPoints <= 0){
            destroy();
        }
    }

    public final void destroy() {
        Level.removeActor(this);
        Level.addBlastAt(this.getX()+16, this.getY()+24);
        Level.score += 4;
        Level.hero.retargetTimer=0;
        // A Spark drops only when nextRandom returns 0 for a bound of 100 plus 50 per difficulty
        // level.
        if(0==Level.nextRandom(100+Level.canvas.difficulty*50)){
            Level.addActor(new Spark(this.getX(), this.getY()));
        }

    }

    public final void update(int time) {

        thinkTimer-=time;
        // seesPlayer changes only here, so between checks the soldier acts on a result up to 500
        // units old.
        if(thinkTimer<=0){
            seesPlayer = this.canSeePlayer();
            thinkTimer = 500;
        }
        facingTimer+=time;
        if(facingTimer>999){
            short d = this.directionTo(Level.hero);
            // More than two failed moves since the last re-aim replace the aimed direction with a
            // random one and clear the count; a random value outside 0 to 3 keeps the aimed
            // direction.
            if(blockedMoves>2){
                switch(Math.abs(Level.nextRandom(4))){
                    case 0:d = 8; break;
                    case 1:d = 2; break;
                    case 2:d = 6; break;
                    case 3:d = 4; break;
                }
                blockedMoves = 0;
            }
            // the mirrored frame is drawn one tile further right
            if(d == 6){
                if(!flipped){
                        this.setPosition(this.getX()+32, this.getY());
                        flipped =true;
                }
            } else if(flipped){
                    this.setPosition(this.getX()-32, this.getY());
                    flipped = false;
            }
            this.direction = d;
            facingTimer=0;
        }
        int xd = this.getX()-Level.hero.getX();
        int yd = this.getY()-Level.hero.getY();
        int len = xd*xd+yd*yd;
        if(seesPlayer){

            // 800 is a squared distance, about 28 pixels between top-left corners.
            if(len<=800){
                striking = true;
                // Damage lands on the first update after the timer resets to 150, once per striking
                // step, scaled by difficulty.
                if(this.timer == 150){
                    Level.hero.takeDamage(Level.canvas.difficulty+1);
                }
            //can see player and is close enough
            } else if(this.moveInDirection(this.direction, 4)){
                blockedMoves = 0;
                this.active=true;
                striking = false;
            } else {
                blockedMoves +=1;
                this.active=true;
                striking = false;
            }

        } else {
            // Unseen soldiers stop animating, and timer and pose keep their values until the
            // soldier sees the hero again.
            this.active=false;
            striking = false;
        }
        if(striking){
            // Striking animates twice as fast as walking.
            this.timer -= time*2;
            if(this.timer <= 0){
                // Reloading exactly 150 is what the damage check above compares against, so
                // changing this value alone would stop strikes from landing.
                this.timer = 150;
                    // pose bounces 0,1,2,1,0, choosing one of three frames within each pose.
                    if(pose <= 0){
                        this.reverse = false;
                    } else if(pose >= 2){
                        this.reverse = true;
                    }
                    if(reverse){
                        this.pose--;
                    }else{
                        this.pose++;
                    }
            }
        } else if(this.active){

            // Walking runs the same pose cycle at normal speed, reloading 150 as well.
            this.timer -= time;
            if(this.timer <= 0){
                this.timer = 150;
                    if(pose <= 0){
                        this.reverse = false;
                    } else if(pose >= 2){
                        this.reverse = true;
                    }
                    if(reverse){
                        this.pose--;
                    }else{
                        this.pose++;
                    }
            }
        }
        // Strike frames are 9 to 11 for facing 8, 12 to 14 for 4 and 6 (6 mirrored), and 15 to 17
        // for 2; walk frames follow the same layout nine lower. Pose stays within 0 to 2, so each
        // facing uses only its own three frames.
        if(striking){
            switch (this.direction){
                case 2:
                    this.setFrame(15+pose);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
                case 4:
                    this.setFrame(12+pose);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
                case 6:
                    this.setFrame(12+pose);
                    this.setTransform(Sprite.TRANS_MIRROR);
                    break;
                case 8:
                    this.setFrame(9+pose);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
            }
        } else {
            switch (this.direction){
                case 2:
                    this.setFrame(6+pose);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
                case 4:
                    this.setFrame(3+pose);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
                case 6:
                    this.setFrame(3+pose);
                    this.setTransform(Sprite.TRANS_MIRROR);
                    break;
                case 8:
                    this.setFrame(0+pose);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
            }
        }

    }
}
