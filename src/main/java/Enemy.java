/*
 * Enemy state (health, stun, target, fire pattern, animation frame) is kept per instance, and it
 * reads and writes shared Level statics. Each update call ticks the stun, rescans nearby actors
 * for a target every 500 time units and eases the shared on-screen marker toward that target. It
 * then fires a volley, steps the search animation while moving, or idles, and finally picks the
 * sprite frame from the facing. takeDamage hands off to launch once health is used up, which
 * spawns a pickup, hides the enemy and sets Level.endTimer so attacking and searching stop on
 * later updates.
 */
import javax.microedition.lcdui.Image;

public final class Enemy extends Entity {
	/**
	 * Keypad-style facing: 2 up, 8 down, 4 left, 6 right, and 1, 3, 7, 9 for the diagonals. It
	 * picks both the muzzle offset and the sprite-row base.
	 */
	short direction2 = 0;
	boolean searching = false;
	boolean attacking = false;
	boolean alive = true;
	/**
	 * Frames 0 to 3 are the search cycle, 4 is standing or aiming, and 5 is shown on the update
	 * that fires.
	 */
	private short frame = 0;
	private int searchTimer = 150;
	int fireCooldown = 80;
	int retargetTimer = 500;
	Entity target = null;
	int health = 100;
	/**
	 * Fire preset 0 to 4, read only when a volley fires; it drops back to 2 once Level.spawnCount
	 * reaches zero or below.
	 */
	int pattern = 2;
	boolean hit = false;
	boolean flashing = false;
	boolean alerted = false;
	/**
	 * While positive, takeDamage does nothing. It drops by one per update call, not by elapsed.
	 */
	int stunTimer;
	int animState = 6;
	Enemy(Image image) {
		super(image,16,16);
		stunTimer = 0;
	}
	final void takeDamage(int amount) {
		// Damage taken during a stun is discarded, not deferred.
		if(stunTimer > 0) return;
		health -= amount;
		// Example: health 100, hit for 60 then 50, leaves -10, which triggers launch.
		if(health <= 0) {
			launch();
		}
	}
	final void launch() {
		// The alive guard means repeated calls spawn only one pickup.
		if(alive) {
			Level.addPickup(getX() + getWidth()/2,getY() + getHeight()/2);
			setVisible(false);
			alive = false;
			Level.endTimer = 1;
			animState = 6;
			stunTimer = 0;
		}
	}
	final void update(int elapsed) {
		if(this.stunTimer > 0) {
			stunTimer--;
		}else {
			if(animState != 6) {animState = 6;}
		}
		// Actor rows are 16 px tall. Example: cameraY 100 and screen height 320 give 6 + 20 + 2 =
		// 28, clamped to actorRows.length. The scan starts two rows above the camera, clamped at
		// 0.
		int maxRow = Math.min((Level.cameraY/16)+(Level.game.getHeight()/16)+2, Level.actorRows.length);
		int bestScore = 0;
		retargetTimer -= elapsed;
		if(retargetTimer <= 0) {
			target = null;
			for(int row = Math.max(Level.cameraY/16-2,0);row<maxRow;row++) {
			for(int index=0;index<Level.actorRows[row].size();index++) {
				Entity other;
				if((other = (Entity) Level.actorRows[row].elementAt(index)) == this) continue;
				if(!other.collidable) continue;
				// Offsets run from 16 px right of and below this enemy's origin to the other
				// actor's centre. Flooring dist2 at 1 avoids a divide by zero.
				final int dx = (other.getX()+(other.width/2))-getX()-16;
				final int dy = (other.getY()+(other.getHeight()/2))-getY()-16;
				final int dist2 = Math.max(1, (dx*dx) + (dy*dy));
				if(other.getX()+other.width < Level.cameraX ||
				   other.getX() > Level.cameraX + GameScreen.getScreenSize()) continue;
				if(!other.hasLineOfSight()) continue;
				// Closer actors score higher, and solid ones get a 100000 bonus. Example: dx 30,
				// dy 40 gives dist2 2500, so a solid actor scores 100400 and a non-solid one 400.
				// Ties keep the first actor found, and an actor farther than 1000 px scores 0, so
				// it is never chosen.
				final int score = (other.solid?100000+(1000000/dist2):(1000000/dist2));
				if(score <= bestScore) continue;
				bestScore = score;
				target = other;
			}
			}
			retargetTimer = 500;
		}
		if(target != null) {
			// Integer.MAX_VALUE marks "no marker". The first sighting snaps the marker to the
			// target centre minus 8, in screen coordinates.
			if(Level.markerX == Integer.MAX_VALUE) {
				Level.markerX = target.getX() + target.width/2 - 8 - Level.cameraX;
				Level.markerY = target.getY() + target.getHeight()/2 - 8 - Level.cameraY;
			}else {
				final int dx = target.getX() + target.width/2 - Level.cameraX - Level.markerX - 8;
				final int dy = target.getY() + target.getHeight()/2 - Level.cameraY - Level.markerY - 8;
				// The marker moves a third of the gap per update, e.g. dx 30 moves it 10. It snaps
				// once the squared gap is under 10, since integer division stalls, e.g. 2/3 is 0.
				Level.markerX += dx/3;
				Level.markerY += dy/3;
				if((dx*dx)+(dy*dy) < 10) {
					Level.markerX = target.getX() + target.width/2 - 8 - Level.cameraX;
					Level.markerY = target.getY() + target.getHeight()/2 - 8 - Level.cameraY;
				}
			}
		}else {Level.markerX = Integer.MAX_VALUE;}
		if(Level.endTimer != 0) {
			attacking = false;
			searching = false;
		}
		// The cooldown also runs while not attacking, so attacking can fire on its first update if
		// it has already expired.
		fireCooldown -= elapsed;
		if(attacking) {
			if(target != null) {
				direction2 = directionToPoint(target.getX(),target.getY());
			}
			frame = 4;
			if(fireCooldown <= 0) {
				frame = 5;
				/** Pattern Options **/
				int damage = 0, spread = 0, bulletKind = 0, reloadTime = 0;
				int burstCount = 1;
				boolean shotFlag = false;
				// Spread is the jitter range passed to nextRandom. Every pattern except 2 spends
				// one Level.spawnCount per volley. A pattern outside 0 to 4 fires one shot with
				// zero damage.
				switch(pattern) {
				case 0:/*pattern 0*/
					spread = 150;
					damage = 13;
					bulletKind = 1;
					reloadTime = 100;
					Level.spawnCount--;
				break;
				case 1:/*pattern 1*/
					burstCount = 2;
					spread = 140;
					damage = 50;
					bulletKind = 1;
					reloadTime = 700;
					Level.spawnCount--;
				break;
				case 2:/*pattern 2*/
					spread = 100;
					damage = 10;
					bulletKind = 3;
					reloadTime = 160;
				break;
				case 3:/*pattern 3*/
					shotFlag = true;
					spread = 60;
					damage = 30;
					bulletKind = 0;
					reloadTime = 400;
					Level.spawnCount--;
				break;
				case 4:/*pattern 4*/
					burstCount = 3;
					spread = 170;
					damage = 20;
					bulletKind = 3;
					reloadTime = 650;
					Level.spawnCount--;
				break;
				}
				/** For each of the bursts */
				for(int shot=0;shot<burstCount;shot++) {
				// With no target, each axis gets a fixed speed of ±1000 (or 0) by facing, plus
				// jitter.
				if(target == null) {
				switch(direction2) {
				/** Fires eight directions */
				case 2:/*up*/
					Level.spawnBulletFull(getX()+16,getY(),Level.nextRandom(spread),-1000+Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 4:/*left*/
					Level.spawnBulletFull(getX(),getY(),-1000+Level.nextRandom(spread),Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 6:/*right*/
					Level.spawnBulletFull(getX()+24,getY()+7,1000+Level.nextRandom(spread),Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 8:/*down*/
					Level.spawnBulletFull(getX()+10,getY()+24,Level.nextRandom(spread),1000+Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 9:/*down-right*/
					Level.spawnBulletFull(getX()+24,getY()+24,1000+Level.nextRandom(spread),1000+Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 7:/*down-left*/
					Level.spawnBulletFull(getX()+2,getY()+7,-1000+Level.nextRandom(spread),1000+Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 1:/*up-left*/
					Level.spawnBulletFull(getX()+7,getY(),-1000+Level.nextRandom(spread),-1000+Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 3:/*up-right*/
					Level.spawnBulletFull(getX()+24,getY(),1000+Level.nextRandom(spread),-1000+Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				}
				}else {
				/** Get a vector to the target */
				int dx = ((target.getX() + target.width/2) - getX() - 16) * 100;
				int dy = ((target.getY() + target.getHeight()/2) - getY() - 16) * 100;
				/** Shorten it to an acceptable range */
				while(dx*dx+dy*dy > 1000000) {
					dx = dx*1000/1250;dy = dy*1000/1250;
				}
				// With a target, the facing only picks the muzzle point, and the velocity is the
				// same in every case.
				switch(direction2) {
				/** Fires eight directions */
				case 2:/*up*/
					Level.spawnBulletFull(getX()+16,getY(),dx + (Level.nextRandom(spread)),dy + Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 4:/*left*/
					Level.spawnBulletFull(getX(),getY(),dx + (Level.nextRandom(spread)),dy + Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 6:/*right*/
					Level.spawnBulletFull(getX()+24,getY()+7,dx + (Level.nextRandom(spread)),dy + Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 8:/*down*/
					Level.spawnBulletFull(getX()+10,getY()+24,dx + (Level.nextRandom(spread)),dy + Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 9:/*down-right*/
					Level.spawnBulletFull(getX()+24,getY()+24,dx + (Level.nextRandom(spread)),dy + Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 7:/*down-left*/
					Level.spawnBulletFull(getX()+2,getY()+7,dx + (Level.nextRandom(spread)),dy + Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 1:/*up-left*/
					Level.spawnBulletFull(getX()+7,getY(),dx + (Level.nextRandom(spread)),dy + Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				case 3:/*up-right*/
					Level.spawnBulletFull(getX()+24,getY(),dx + (Level.nextRandom(spread)),dy + Level.nextRandom(spread),damage,bulletKind,true,shotFlag);
				break;
				}
				}
				}
				// Every shot in a burst spawns on the same update, and the cooldown resets once
				// per volley.
				fireCooldown = reloadTime;
			}
			if(Level.spawnCount <= 0) { pattern = 2; }
		}else if(searching) {
			/** Animation searching mode */
			searchTimer -= elapsed;
			// Search frames cycle 0 to 3, one step every 150 time units.
			if(searchTimer <= 0) {
				frame ++;
				if(frame>3) frame = 0;
				searchTimer = 150;
			}
			moveInDirection(direction2,animState);
		}else {/*idle*/
			frame = 4;
		}
		// Each facing has a base frame index spaced 6 apart (0, 6, 12 up to 42), and the current
		// frame (0 to 5) is added to it.
		switch(direction2) {
		case 2:/*up*/
			setFrame(frame);
		break;
		case 4:/*left*/
			setFrame(36 + frame);
		break;
		case 6:/*right*/
			setFrame(12 + frame);
		break;
		case 8:/*down*/
			setFrame(24 + frame);
		break;
		case 9:/*down-right*/
			setFrame(18 + frame);
		break;
		case 7:/*down-left*/
			setFrame(30 + frame);
		break;
		case 1:/*up-left*/
			setFrame(42 + frame);
		break;
		case 3:/*up-right*/
			setFrame(6 + frame);
		break;
		}
	}
}
