package surfing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/**
 * One-on-one aim at one enemy that keeps its heading and velocity. Every scan fires a virtual
 * bullet along that aim, and totalHits counts those that reach the enemy.
 */
public class LinearGun
{
	private final TeamRobot robot;
	public double bulletPower = 3;
	public int totalHits = 0;

	private int roundStartHits = 0;	// totalHits when the round began
	private int roundHits = 0;	// the round's tally, marked by beginRound

	private boolean scanned = false;
	private long scanTime;
	private double x, y, heading, velocity;

	private ArrayList bullets = new ArrayList();

	public LinearGun(TeamRobot robot, String name)
	{
		this.robot = robot;
	}

	public void onScanned(ScannedRobotEvent e)
	{
		double absBearing = robot.getHeading() + e.getBearing();
		x = robot.getX() + Geometry.sin(absBearing) * e.getDistance();
		y = robot.getY() + Geometry.cos(absBearing) * e.getDistance();
		heading = e.getHeading();
		velocity = e.getVelocity();
		scanTime = robot.getTime();
		scanned = true;

		bullets.add(new VirtualBullet(robot.getX(), robot.getY(), aimAngle(robot.getX(), robot.getY()),
			Rules.getBulletSpeed(bulletPower), robot.getTime()));
	}

	// moves the virtual bullets on; those within the enemy's 36 px body count as hits
	public void updateHits()
	{
		for (Iterator i = bullets.iterator(); i.hasNext();)
		{
			VirtualBullet b = (VirtualBullet) i.next();
			double bx = b.getX(), by = b.getY();
			if (Math.abs(bx - x) < 18 && Math.abs(by - y) < 18)
			{
				totalHits++;
				i.remove();
			}
			else if (bx < 0 || by < 0 || bx > robot.getBattleFieldWidth() || by > robot.getBattleFieldHeight())
				i.remove();
		}
	}

	/**
	 * The absolute gun heading from (x, y) to where the enemy will be when a bullet of bulletPower
	 * reaches it, or 10000 before the first scan of the round.
	 */
	public double aimAngle(double fromX, double fromY)
	{
		if (!scanned)
			return 10000;

		double speed = Rules.getBulletSpeed(bulletPower);
		double px = x, py = y;
		// The bullet leaves next tick; until then, and while it flies, the enemy keeps going.
		for (long t = scanTime - robot.getTime() - 1; t * speed < Geometry.distance(fromX, fromY, px, py); t++)
		{
			px = Math.max(18, Math.min(robot.getBattleFieldWidth() - 18, px + Geometry.sin(heading) * velocity));
			py = Math.max(18, Math.min(robot.getBattleFieldHeight() - 18, py + Geometry.cos(heading) * velocity));
		}
		return Geometry.aimAngle(fromX, fromY, px, py);
	}

	public void beginRound()
	{
		roundHits = totalHits - roundStartHits;
	}

	// adds the round's tally of a numbered copy of the same enemy
	public void copyFrom(LinearGun other)
	{
		totalHits += other.roundHits;
	}

	public void reset()
	{
		roundStartHits = totalHits;
		bullets.clear();
		scanned = false;
	}

	public void paint(Graphics2D g)
	{
		g.setColor(Color.yellow);
		for (Iterator i = bullets.iterator(); i.hasNext();)
		{
			VirtualBullet b = (VirtualBullet) i.next();
			g.fillOval((int) b.getX() - 2, (int) b.getY() - 2, 4, 4);
		}
	}

	private class VirtualBullet
	{
		final double startX, startY, angle, speed;
		final long fireTime;

		VirtualBullet(double startX, double startY, double angle, double speed, long fireTime)
		{
			this.startX = startX;
			this.startY = startY;
			this.angle = angle;
			this.speed = speed;
			this.fireTime = fireTime;
		}

		double getX()
		{
			return startX + Geometry.sin(angle) * speed * (robot.getTime() - fireTime);
		}

		double getY()
		{
			return startY + Geometry.cos(angle) * speed * (robot.getTime() - fireTime);
		}
	}
}
