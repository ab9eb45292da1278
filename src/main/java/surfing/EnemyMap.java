/*
 * Keeps one EnemyState per robot name, creating it on first scan and passing each combat event to
 * the matching record. It also steers the radar from those records' positions and scan times. It
 * holds two pieces of shared state that the gun code reads: the chosen primary target and the name
 * of the robot whose bullet last hit us. reset clears the target and revives every record;
 * steerRadar relies on the lastScanTime values that onScanned writes.
 */
package surfing;

import java.awt.Graphics2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/**
 *  Maps enemy names to EnemyState objects and manages the radar
 */

public class EnemyMap extends HashMap
{
	/**
	 * Source of the current tick, heading, position and opponent count for every decision here.
	 */
	private TeamRobot robot;

	/**
	 * Set here only when a single opponent remains and none is chosen; reset sets it back to null.
	 */
	public EnemyState primaryTarget;
	public String lastShooterName;

	/**
	 * 1 means the radar turns right (clockwise) and -1 means it turns left; only steerRadar flips
	 * it.
	 */
	private int radarDirection = 1;
	/**
	 * Tick of the last radar reversal. An enemy whose last scan is older than this has not been
	 * seen since the sweep turned.
	 */
	private long lastSweepChangeTime;
	public int sweepCount = 0;

	static final long ONE = 1;
	
	public EnemyMap(TeamRobot robot)
	{
		this.robot = robot;
		reset();
	}
	
	public void reset()
	{
		// After a reset, any enemy last scanned before tick 5 counts as unseen, so the first sweep
		// is not reversed early.
		lastSweepChangeTime = 5;
		for ( Iterator i = values().iterator(); i.hasNext(); )
			((EnemyState) i.next()).reset();

		primaryTarget = null;
	}

	public void updateHitRates()
	{
		for ( Iterator i = values().iterator(); i.hasNext(); )
			((EnemyState) i.next()).updateHitRate();

	}

	public void steerRadar()
	{
		long time = robot.getTime();
		EnemyState lastScannedTarget = null;		
		// Takes the first alive record in map order, which is not necessarily the most recently
		// scanned one.
		for (EnemyState e: (Collection<EnemyState>) values())
		{
			if (e.alive)
			{
				lastScannedTarget = e;
				break;
			}
		}
				
		// nobody left to scan
		if (robot.getOthers() == 0)
		{
			// Turns the radar through north, adding a full circle when that is near. For example,
			// heading 300 gives sweep 60, which is below 90, so the radar turns 420.
			double sweep = 360 - robot.getRadarHeading();
			robot.setTurnRadarRight(sweep < 90?sweep+360:sweep);
			return;
		}
		// One robot left, stare at it
		else if (robot.getOthers() == 1 && lastScannedTarget != null
			&& robot.getTime() - lastScannedTarget.lastScanTime < 5)
		{
			// keep the radar on the target, overshooting by 15 degrees
			double offset = Geometry.normalRelativeAngle(
				robot.getRadarHeading() - Geometry.absoluteBearing(robot, lastScannedTarget.x, lastScannedTarget.y));
			// A positive offset means the target lies left of the radar. For example, radar 100
			// and bearing 90 give offset 10, so the radar turns left 25 and stops at 75, which is
			// 15 past the target.
			robot.setTurnRadarLeft(offset < 0?offset-15:offset+15);
			return;
		}
		else
		{
			// More than one bot left, make sure we scan all of them
			boolean threatToLeft = false;
			boolean threatToRight = false;

			for (EnemyState e: (Collection<EnemyState>) values())
			{
				// Skips teammates, dead robots, scan times later than now (left over from an
				// earlier round, since the tick count restarts) and scans 20 or more ticks old.
				if (robot.isTeammate(e.name) || !e.alive || e.lastScanTime > time || time - e.lastScanTime >= 20)
					continue;
				// This enemy has not been passed since the last reversal, so both flags are set,
				// which blocks any reversal until the sweep reaches it again.
				if (e.lastScanTime < lastSweepChangeTime)
				{
					threatToRight = true;
					threatToLeft = true;
					break;
				}
				double offset = Geometry.normalRelativeAngle(robot.getRadarHeading()
												   - Geometry.absoluteBearing(robot, e.x, e.y));
				if (offset > 0) threatToLeft = true;
				if (offset < 0) threatToRight = true;
			}

			// Reverses only when every recently seen enemy lies behind the current sweep
			// direction.
			if ((threatToLeft || threatToRight) &&
				(radarDirection == 1 && !threatToRight || radarDirection == -1 && !threatToLeft))
			{
				radarDirection = -radarDirection;

				lastSweepChangeTime = time;
			}

			// The very large turn keeps the radar spinning until the next call replaces it.
			robot.setTurnRadarRight(10000*radarDirection);
		}
	}

	public void onScanned(ScannedRobotEvent e)
	{
		EnemyState state = (EnemyState) get(e.getName());

		if (state == null)
		{
			put(e.getName(), state = new EnemyState(robot, e.getName()));
		}
		state.onScanned(e);

		// Only in a duel does a scan pick the primary target; in melee the gun chooses it.
		if (robot.getOthers() == 1 && primaryTarget == null)
			primaryTarget = state;
	}

	public void onRobotDeath(RobotDeathEvent e)
	{
		EnemyState state = (EnemyState) get(e.getName());
		// The record is kept after death so its history survives; reset revives it for the next
		// round.
		if (state != null)
			state.alive = false;
	}

	// enemy has been hit by our bullet; record it for energy drop detection
	public void onBulletHit(BulletHitEvent e)
	{
		EnemyState state = (EnemyState) get(e.getName());
		if (state != null)
			state.onOwnBulletHit(e);
	}

	public void onRobotHit(HitRobotEvent e)
	{
		EnemyState state = (EnemyState) get(e.getName());
		if (state != null)
			state.onRobotHit(e);
	}

	public void onHitByBullet(HitByBulletEvent hitByBulletEvent)
	{
		// Stored even when no record exists yet. The target choice in the gun code favours this
		// name.
		lastShooterName = hitByBulletEvent.getName();
		
		EnemyState state = (EnemyState) get(hitByBulletEvent.getName());
		if (state != null)
			state.onHitByBullet(hitByBulletEvent);
	}

	public void onBulletHitBullet(BulletHitBulletEvent bulletHitBulletEvent)
	{
		// Looks up the owner of the enemy bullet that collided with ours.
		EnemyState state = (EnemyState) get(bulletHitBulletEvent.getHitBullet().getName());
		if (state != null)
			state.onBulletHitBullet(bulletHitBulletEvent);
	}

	public void paint(Graphics2D g)
	{
	}
}
