package surfing;

import java.awt.Graphics2D;

import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/**
 * Base for modules that share the robot and the enemy map. Subclasses must implement run, and
 * every other hook is an empty default that they may override.
 */
public abstract class TargetingModule
{
	protected final TeamRobot robot;
	protected final EnemyMap targets;
	public int tickCount;
	public boolean enabled;

	{
		tickCount = 0;
		enabled = false;
	}
	
	public TargetingModule(TeamRobot robot, EnemyMap targets)
	{
		this.robot = robot;
		this.targets = targets;
	}

	public void reset()
	{
	}
	
	public abstract void run();

	public void update()
	{
	}


	public void onScanned(ScannedRobotEvent e)
	{
	}

	public void onHitByBullet(HitByBulletEvent hitByBulletEvent)
	{
	}

	public void onBulletHitBullet(BulletHitBulletEvent bulletHitBulletEvent)
	{
	}

	public void onRobotHit(HitRobotEvent e)
	{
	}

	public void paint(Graphics2D g)
	{
	}
}
