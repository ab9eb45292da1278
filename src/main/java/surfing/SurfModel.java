package surfing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.TeamRobot;

/**
 * One enemy's waves in the air, made from the shots seen as energy drops, and its WaveGun, which
 * learns where on a wave its bullets hit us.
 */
public class SurfModel
{
	private final TeamRobot robot;
	private final EnemyState enemy;
	public int modeIndex;
	public boolean enabled;
	public List waves = new ArrayList();
	public WaveGun tracker;
	private RobotHistory history;

	public SurfModel(TeamRobot robot, EnemyState enemy)
	{
		this.robot = robot;
		this.enemy = enemy;
		this.tracker = new WaveGun(robot, enemy, 0, 10, false);
	}

	public void updateHistory(RobotHistory history)
	{
		this.history = history;
	}

	public void update()
	{
		// The drop is seen on the tick after the shot; the history's newest entry is that tick.
		if (history != null && enemy.lastDropTime == robot.getTime())
		{
			double heading = history.getHeadingAt(0);
			double velocity = history.getVelocityAt(0);
			double x = history.getXAt(0), y = history.getYAt(0);
			double lateral = velocity * Geometry.sin(heading - Geometry.absoluteBearing(enemy.x, enemy.y, x, y));
			waves.add(new EnemyWave(robot, robot.getTime() - 1, enemy.x, enemy.y, enemy.lastShotPower, x, y,
				heading, velocity, history.getDirectionAt(0), lateral, enemy.energy, enemy.velocity, enemy.heading));
		}

		for (Iterator i = waves.iterator(); i.hasNext();)
		{
			EnemyWave wave = (EnemyWave) i.next();
			// gone past us by more than a bullet hitting us could be
			if (wave.distanceToWaveFront(robot) < -25 - wave.waveSpeed)
			{
				wave.isPassed = true;
				learn(wave, robot.getX(), robot.getY(), false, false);
				i.remove();
			}
		}
	}

	public void onHitByBullet(HitByBulletEvent e)
	{
		onBullet(e.getBullet(), true, false);
	}

	public void onBulletHitBullet(BulletHitBulletEvent e)
	{
		onBullet(e.getHitBullet(), false, true);
	}

	// the wave of the bullet's power whose front is nearest to the bullet
	private void onBullet(Bullet bullet, boolean myBullet, boolean doShadow)
	{
		EnemyWave found = null;
		double best = 50;
		for (Iterator i = waves.iterator(); i.hasNext();)
		{
			EnemyWave wave = (EnemyWave) i.next();
			double d = Math.abs(wave.distanceToWaveFrontAt(bullet.getX(), bullet.getY(), robot.getTime()));
			if (!wave.hit && Math.abs(wave.power - bullet.getPower()) < 0.01 && d < best)
			{
				best = d;
				found = wave;
			}
		}
		if (found == null)
			return;

		found.hit = true;
		found.isShadowed = true;
		double gf = learn(found, bullet.getX(), bullet.getY(), myBullet, doShadow);
		tracker.refresh();
		tracker.recordHit(found, gf, Geometry.distance(found.originX, found.originY, bullet.getX(), bullet.getY()), found.waveSpeed);
	}

	/**
	 * Records in the tracker that the wave reached (x, y): a visit, or a hit where myBullet or
	 * doShadow is set. Returns the guess factor of that point.
	 */
	private double learn(EnemyWave wave, double x, double y, boolean myBullet, boolean doShadow)
	{
		wave.guessFactor = wave.guessFactorAt(x, y);
		tracker.addWave(wave.fireTime, wave.startDistance / wave.waveSpeed, wave.speedMagnitude, x, y,
			wave.absoluteHeading, wave.heading, wave.wallDistance, wave.offset, wave.guessFactor, myBullet, doShadow);
		return wave.guessFactor;
	}

	public void reset()
	{
		waves.clear();
	}

	public void paint(Graphics2D g)
	{
		g.setColor(Color.gray);
		for (Iterator i = waves.iterator(); i.hasNext();)
		{
			EnemyWave wave = (EnemyWave) i.next();
			int r = (int) ((robot.getTime() - wave.fireTime) * wave.waveSpeed);
			g.drawOval((int) wave.originX - r, (int) wave.originY - r, 2 * r, 2 * r);
		}
	}
}
