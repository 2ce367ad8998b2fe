import javax.microedition.lcdui.game.Sprite;

public final class Soldier extends Actor {
    private int level;
    private boolean firing = false;
    private boolean reverse = false;
    private boolean onGround = false;
    private int thinkTimer = 500;
    private int turnCounter = 0;
    private boolean flipped = false;
    private int animTimer = 0;

    public Soldier(int x, int y) {
        super(ImageCache.loadImage(48), 32, 32);
        this.setPosition(x, y);
        // Health rises 20 per difficulty step: 40 at difficulty 0, 80 at difficulty 2.
        super.lifetime = 40+Level.canvas.difficulty*20;
        super.hostile = true;
    }

    public final void takeDamage(int amount) {
        super.lifetime -= amount;
        if (super.lifetime <= 0){
            destroy();
        }
    }

    public final void destroy() {
        Level.removeActor(this);
        Level.addBlastAt(this.getX()+16, this.getY()+24);
        Level.score += 4;
        Level.hero.retargetTimer=0;
        if(0==Level.nextRandom(100+Level.canvas.difficulty*50)){
            Level.addActor(new Spark(this.getX(), this.getY()));
        }

    }

    public final void update(int time) {
        final Actor actor = this;

        // Line of sight is rechecked only every 500 time units; in between it acts on the last
        // result.
        thinkTimer-=time;
        if(thinkTimer<=0){
            onGround = actor.canSeePlayer();
            thinkTimer = 500;
        }
        animTimer+=time;
        // Facing is re-chosen at most once per 1000 time units.
        if(animTimer>999){
            short d = actor.directionTo(Level.hero);
            // After more than two blocked moves it takes a random heading instead of facing the
            // hero.
            if(turnCounter>2){
                switch(Math.abs(Level.nextRandom(4))){
                    case 0:d = 8; break;
                    case 1:d = 2; break;
                    case 2:d = 6; break;
                    case 3:d = 4; break;
                }
                turnCounter = 0;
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
            actor.direction = d;
            animTimer=0;
        }
        int xd = this.getX()-Level.hero.getX();
        int yd = this.getY()-Level.hero.getY();
        // Squared distance; 800 is just over 28 squared, so no square root is needed.
        int len = xd*xd+yd*yd;
        if(onGround){

            if(len<=800){
                firing = true;
                // Damage lands on the first update after the timer resets to 150, once per firing
                // step, scaled by difficulty.
                if(actor.timer == 150){
                    Level.hero.takeDamage(Level.canvas.difficulty+1);
                }
            //can see player and is close enough
            } else if(actor.moveInDirection(actor.direction, 4)){
                turnCounter = 0;
                actor.active=true;
                firing = false;
            } else {
                // Blocked moves count toward a forced random turn.
                turnCounter +=1;
                actor.active=true;
                firing = false;
            }

        } else {
            actor.active=false;
            firing = false;
        }
        if(firing){
            // Firing animates twice as fast as walking.
            actor.timer -= time*2;
            if(actor.timer <= 0){
                actor.timer = 150;
                    // level bounces 0,1,2,1,0, choosing one of three frames within each pose.
                    if(level <= 0){
                        this.reverse = false;
                    } else if(level >= 2){
                        this.reverse = true;
                    }
                    if(reverse){
                        this.level--;
                    }else{
                        this.level++;
                    }
            }
        } else if(actor.active){

            actor.timer -= time;
            if(actor.timer <= 0){
                actor.timer = 150;
                    if(level <= 0){
                        this.reverse = false;
                    } else if(level >= 2){
                        this.reverse = true;
                    }
                    if(reverse){
                        this.level--;
                    }else{
                        this.level++;
                    }
            }
        }
        if(firing){
            // Facing 6 reuses the facing 4 frames, mirrored.
            switch (actor.direction){
                case 2:
                    this.setFrame(15+level);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
                case 4:
                    this.setFrame(12+level);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
                case 6:
                    this.setFrame(12+level);
                    this.setTransform(Sprite.TRANS_MIRROR);
                    break;
                case 8:
                    this.setFrame(9+level);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
            }
        } else {
            switch (actor.direction){
                case 2:
                    this.setFrame(6+level);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
                case 4:
                    this.setFrame(3+level);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
                case 6:
                    this.setFrame(3+level);
                    this.setTransform(Sprite.TRANS_MIRROR);
                    break;
                case 8:
                    this.setFrame(0+level);
                    this.setTransform(Sprite.TRANS_NONE);
                    break;
            }
        }

    }
}
