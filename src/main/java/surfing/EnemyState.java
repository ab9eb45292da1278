package surfing;

import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/**
 * Built on first scan by EnemyMap. Positions are absolute coordinates, and times are robot ticks.
 */
public class EnemyState
{
	private TeamRobot robot;
	
	public String name;
	public String shortName;
	public boolean alive = true;
	public boolean strongStart = false;	// seen with more than 150 energy early in the round
	
	// state vector
	public double energy;
	public double x, y;
	public double velocity;
	public double heading;

	// events
	public long lastScanTime;
	public double lastShotPower = 3;
	public long ourHitTime = 0;
	public long lastDropTime = 0;
	public long lastHitByBulletTime = 0;
	public long lastRobotHitTime = 0;
	public long lastBulletHitBulletTime = 0;
	
	public double hitByBulletPower = 0;
	public double hitByBulletX, hitByBulletY;
	public double hitBulletPower = 0;
	public double hitBulletX, hitBulletY;
	public double ourBulletPower = 0;	// set when we hit the enemy
	
	public long shotCount = 0;	// increment in onScan based on energy drop detection
	public long bulletHitCount = 0;
	public double totalDamage = 0;	// sum of detected energy drops
	public double totalDamageTaken = 0; // sum of the power of bullets that hit us
	public double hitRate = 0;	// bullets that hit us / detected energy drops
	private long damageSamples = 0;
	private long bulletsTakenCount = 0;
	
	boolean flagged = false;
	double initialDistance = 400;
	
	double recentValue = 0;
	double recentAverage = 0;
	
	double prevX = 0, prevY = 0;

	// MinRiskGun's threat counts: bots within 600 (Power) and 300 (Weight) that this enemy heads
	// away from (far) or toward (near)
	public double farWeight, farPower, nearWeight, nearPower;
	public double peakDistance = 1200;	// distance to the nearest other bot, 100 to 1200
	public boolean hasAim;	// likely aiming at us
	
	public EnemyState(TeamRobot robot, String name)
	{
		this.robot = robot;
		this.name = name;
		this.shortName = name;
		// Cuts at the first space, drops the package up to the last dot, and keeps at most 15
		// characters: "pkg.Bot 1.0" gives "Bot".
		int p = shortName.indexOf(" ");
		if (p > 0)
			shortName = shortName.substring(0, p);
		p = shortName.lastIndexOf(".");
		if (p > 0)
			shortName = shortName.substring(p + 1);
		if (shortName.length() > 15)
			shortName = shortName.substring(0, 15);
	}

	// called from EnemyMap.reset()
	public void reset()
	{
		// -1000 makes every recency window treat the enemy as long unseen.
		lastScanTime = -1000;
		lastHitByBulletTime = -1000;
		lastBulletHitBulletTime = -1000;
		lastDropTime = -1000;
		ourHitTime = -1000;
		lastRobotHitTime = -1000;
		alive = true;
		
		damageSamples = 0;
		bulletsTakenCount = 0;
	}

	public double distanceTo(TeamRobot robot)
	{
		return Geometry.distance(this.robot, x, y);
	}

	public void onScanned(ScannedRobotEvent e)
	{
		if (robot.getTime() < 30 && e.getEnergy() > 150)
			strongStart = true;
		
		// Heading 0 is north and increases clockwise, so x uses sine and y uses cosine.
		double absBearing = robot.getHeading() + e.getBearing();
		x = robot.getX() + Geometry.sin(absBearing) * e.getDistance();
		y = robot.getY() + Geometry.cos(absBearing) * e.getDistance();
		heading = e.getHeading();

		// energy drop detection
		if (robot.getOthers() == 1 && robot.getTime() - lastScanTime == 1 && robot.getTime() > 1)
		{
			// Only consecutive-tick scans in one-on-one are used, so the drop spans a single tick.
			// Events on this tick are corrected below; a hit on us gives the shooter 3 times the
			// power back.
			double dropEnergy = energy - e.getEnergy();

			// drop was probably our bullet; subtract it out
			if (robot.getTime() == ourHitTime)
			{
				// Bullet damage is 4 times the power plus 2 per unit above 1: power 3 deals 16.
				dropEnergy -= ourBulletPower*4;
				if (ourBulletPower > 1)
					dropEnergy -= (ourBulletPower-1)*2;
			}

			// if their bullet hit us, add back the energy they gained
			if (robot.getTime() == lastHitByBulletTime)
				dropEnergy += hitByBulletPower*3;

			// robots collided
			if (robot.getTime() == lastRobotHitTime)
				dropEnergy -= 0.6;	// account for collision damage

			// if stopped moving, subtract wall smash damage
			if (e.getVelocity() == 0 && Math.abs(velocity) > 2)
			{
				// Wall damage is half the speed minus 1: hitting at 8 costs 3.
				dropEnergy -= Math.abs(velocity)*0.5 - 1;
			}

			// just count probable shots
			if (dropEnergy > 0.09 && dropEnergy < 3.01)
			{
				// Firing costs 0.1 to 3, and the margins absorb rounding.
				shotCount++;
				damageSamples++;
				lastShotPower = dropEnergy;
				totalDamage += dropEnergy;
				lastDropTime = robot.getTime();
			}
		}

		velocity = e.getVelocity();
		energy = e.getEnergy();

		// Updated last, so the consecutive-tick check above compares against the previous scan.
		lastScanTime = robot.getTime();
	}

	// called when our bullet hits this enemy
	public void onOwnBulletHit(BulletHitEvent event)
	{
		ourHitTime = robot.getTime();
		ourBulletPower = event.getBullet().getPower();
	}

	public void onHitByBullet(HitByBulletEvent e)
	{
		lastHitByBulletTime = robot.getTime();
		hitByBulletPower = e.getBullet().getPower();

		bulletHitCount++;
		totalDamageTaken += hitByBulletPower ;

		bulletsTakenCount++;
		
		hitByBulletX = e.getBullet().getX();
		hitByBulletY = e.getBullet().getY();
	}
	
	public void onBulletHitBullet(BulletHitBulletEvent e)
	{
		lastBulletHitBulletTime = robot.getTime();
		hitBulletPower = e.getHitBullet().getPower();
		hitBulletX = e.getHitBullet().getX();
		hitBulletY = e.getHitBullet().getY();
	}

	public void onRobotHit(HitRobotEvent e)
	{
		lastRobotHitTime = robot.getTime();
	}

	public void updateHitRate()
	{
		// Bullets that hit us per detected shot: 3 over 12 gives 0.25. With no samples it is 0,
		// avoiding a division by zero.
		if (damageSamples > 0)
			hitRate = (double) bulletsTakenCount/damageSamples;
		else
			hitRate = 0;
	}

}
