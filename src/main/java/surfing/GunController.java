package surfing;

import apv.MovSim;
import apv.MovSimStat;

import java.awt.Graphics2D;
import java.util.Collection;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.MessageEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

public abstract class GunController
{
	protected final TeamRobot robot;
	protected final EnemyMap targets;
	protected final MovSim movementSim = new MovSim();

	private boolean gunAimed;	// set once the gun has been turned toward an aim angle
	protected boolean linearMode = true;	// set while the linear gun is in use

	protected double bulletPower = 3;
	
	public int verbosity = 1;	// used to customize output
	
	protected double minPower = 0.1, maxPower = 3;
	
	protected boolean aggressive = false;

	private double lastAimAngle = 0;
	
	private long missedShotOpportunities = 0;
	
	private long bulletsFired = 0;
	private long bulletsHit = 0;
	private double powerFired = 0;
	private double powerHit = 0;

	public GunController(TeamRobot robot, EnemyMap targets)
	{
		this.robot = robot;
		this.targets = targets;
	}

	public void reset()
	{
		gunAimed = false;

		// first scan hack
		if (robot.getOthers() > 4)
		{
			// With more than four opponents, the radar makes a full blocking turn before the round
			// proceeds.
			robot.setTurnGunRight(180);
			robot.turnRadarRight(360);
		}
	}

	protected EnemyState findBestTarget()
	{
		// pick the closest target, weighted towards the current target, the last shooter and strong starters
		double bestScore = Double.POSITIVE_INFINITY;
		EnemyState bestEnemy = null;

		for (EnemyState e: (Collection<EnemyState>) targets.values())
		{
			// Distance scaled by 0.9 for the current target, 0.9 for the last shooter and 0.8 for
			// a strong starter. These combine, so a strong starter at 500 (400) beats a plain
			// enemy at 450.
			double score = e.distanceTo(robot)*(e==targets.primaryTarget?0.9:1)*(e.name.equals(targets.lastShooterName)?0.9:1)*(e.strongStart?0.8:1);

			// Only alive non-teammates scanned within the last 32 ticks qualify.
			if (!robot.isTeammate(e.name) && e.alive && score < bestScore && e.lastScanTime > robot.getTime() - 32)
			{
				bestScore = score;
				bestEnemy = e;
			}
		}

		return bestEnemy;

	}

	public abstract double computeBulletPower(EnemyState e);
	public abstract double computeAimAngle(EnemyState e, double x, double y);
	
	public void onScanned(ScannedRobotEvent e)
	{
	}

	public void onBulletHit(BulletHitEvent e)
	{
		bulletsHit++;
		powerHit += e.getBullet().getPower();
	}

	public void onBulletHitBullet(BulletHitBulletEvent e)
	{
	}

	public void onBulletMissed(BulletMissedEvent e)
	{
	}

	public void onMessage(MessageEvent e)
	{
	}

	public void fire()
	{
		Bullet lastBullet = null;
		
		if (targets.primaryTarget != null && !targets.primaryTarget.alive)
			targets.primaryTarget = null;

		if (targets.primaryTarget == null)
		{
			gunAimed = false;
			targets.primaryTarget = findBestTarget();
		}

		if (targets.primaryTarget != null)
		{
			if (!gunAimed)
			{
				// The target is re-picked whenever no aim is pending, so targets switch only
				// between shots.
				targets.primaryTarget = findBestTarget();
			}

			if (targets.primaryTarget == null)
				return;	// primary target died

			bulletPower = computeBulletPower(targets.primaryTarget);
			
			MovSimStat[] est = movementSim.a(1, robot);
			double nextX = est[0].a;
			double nextY = est[0].int_;
		
			if (robot.getGunHeat() >= robot.getGunCoolingRate()*2 || robot.getEnergy() < bulletPower || bulletPower == 0)
			{
				gunAimed = false;	// can't fire in 1-2 ticks, doesn't make sense to keep aiming
				
				// keep the gun pointed at the target while it can't fire
				if (linearMode)
				{
					robot.setTurnGunRight(Geometry.normalRelativeAngle(
						Geometry.aimAngle(nextX, nextY,
						targets.primaryTarget.x, targets.primaryTarget.y) - robot.getGunHeading()));
				}
			}
			else
			{
				// fire once the gun has finished turning to the aim angle
				if (gunAimed && robot.getGunTurnRemaining() == 0 && robot.getGunHeat() == 0)
				{
					// Fires on a later tick than the aim was set, so the bullet leaves along an
					// angle already reached.
					lastBullet = robot.setFireBullet(bulletPower);
					gunAimed = false;
				}
				else
				{
					if (gunAimed && robot.getGunTurnRemaining() != 0 && robot.getGunHeat() == 0)
					{
						// Counts ticks where the gun was cool but still turning.
						++missedShotOpportunities;
					}

					// compute aim angle, returns 10000 if no angle is found
					if (targets.primaryTarget.energy == 0 && targets.primaryTarget.velocity == 0)
					{
						// disabled and motionless target
						bulletPower = 0.1;
						// Energy 0 and velocity 0 means a disabled target, so the cheapest bullet
						// at its position is enough.
						lastAimAngle = Geometry.aimAngle(nextX, nextY,
							targets.primaryTarget.x,
							targets.primaryTarget.y);
					}
					else
						lastAimAngle = computeAimAngle(
							targets.primaryTarget, nextX, nextY);
						
					if (lastAimAngle != 10000)
					{
						robot.setTurnGunRight(Geometry.normalRelativeAngle(lastAimAngle - robot.getGunHeading()));
						if (aggressive)
						{
							// The body turns by the same remaining amount as the gun.
							robot.setTurnRight(robot.getGunTurnRemaining());
						}

						gunAimed = true;
					}
					else
					{
						// no aim angle found, aim at the target's position
						double offset = Geometry.aimAngle(nextX, nextY,
							targets.primaryTarget.x,
							targets.primaryTarget.y);
						// gunAimed stays false here, so the next tick computes a new angle.
						robot.setTurnGunRight(Geometry.normalRelativeAngle(offset - robot.getGunHeading()));
					}
				}
			}
		}
		else
		{
			// no primary target, scan!
			robot.setTurnGunRight(robot.getRadarTurnRemaining());
			
			// no enemies left, fire anyway
			if (robot.getOthers() == 0)
				robot.setFire(0.1);
		}

		// setFireBullet returns null when no bullet was fired, so only real shots are counted.
		if (lastBullet != null)
			onBulletFired(lastBullet);
	}

	public void onBulletFired(Bullet b)
	{
		++bulletsFired;
		powerFired += b.getPower();
	}

	public void onRoundEnd()
	{
		if (verbosity > 1)
		{
			// Rounded to one decimal: 37 of 120 prints 30.8%. With nothing fired, NaN rounds to 0.
			robot.out.println("Bullets fired/hit: " + bulletsFired + "/" + bulletsHit + " (" + (Math.round(bulletsHit*1000.0/bulletsFired)/10.0) + "%)");
			robot.out.println("Power fired/hit: " + (int)powerFired + "/" + (int)powerHit + " (" + (Math.round(powerHit*1000.0/powerFired)/10.0) + "%)");
			robot.out.println("Shot oportunities missed: " + missedShotOpportunities);
		}
	}

	public void paint(Graphics2D g)
	{
	}

}
