/*
 * Stands in for a Robocode robot with no engine behind it: its getters return plain fields that
 * tests set, and its radar-turn and broadcast calls only record what was asked. Static reflection
 * helpers read and write private fields of the robot's parts, and scan builds a ScannedRobotEvent
 * from an absolute bearing, stamped with the current time.
 */
package surfing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/** A robot with no engine behind it: tests set its state and read the turns it was told to make. */
class FakeBot extends TeamRobot
{
	/**
	 * The defaults put the robot at the center of an 800 by 600 field at tick 50 with full energy
	 * and heading 0.
	 */
	double x = 400, y = 300, heading, velocity, energy = 100, radarHeading, gunHeading, width = 800, height = 600;
	long time = 50;
	int others = 1, round;
	String[] teammates;
	double radarTurn;
	final List<Serializable> sent = new ArrayList<Serializable>();

	FakeBot()
	{
		// Code that prints through out writes to the test's console.
		out = System.out;
	}

	public double getX() { return x; }
	public double getY() { return y; }
	public double getHeading() { return heading; }
	public double getVelocity() { return velocity; }
	public double getEnergy() { return energy; }
	public double getRadarHeading() { return radarHeading; }
	public double getGunHeading() { return gunHeading; }
	public long getTime() { return time; }
	public int getOthers() { return others; }
	public int getRoundNum() { return round; }
	public double getBattleFieldWidth() { return width; }
	public double getBattleFieldHeight() { return height; }
	public double getWidth() { return 36; }
	public double getHeight() { return 36; }
	public String[] getTeammates() { return teammates; }
	/**
	 * With no teammates set, no name is a teammate.
	 */
	public boolean isTeammate(String name) { return teammates != null && Arrays.asList(teammates).contains(name); }
	public void broadcastMessage(Serializable message) { sent.add(message); }
	public void setTurnRadarRight(double degrees) { radarTurn = degrees; }
	/**
	 * A left turn is stored negated, so tests read every radar turn as one signed value, right
	 * positive.
	 */
	public void setTurnRadarLeft(double degrees) { radarTurn = -degrees; }
	public void setColors(java.awt.Color body, java.awt.Color gun, java.awt.Color radar) { }

	/** A private field of one of the robot's parts. */
	static java.lang.reflect.Field declared(Object part, String name) throws Exception
	{
		// getDeclaredField looks only at the part's own class, so the field must be declared there
		// and not in a superclass.
		java.lang.reflect.Field f = part.getClass().getDeclaredField(name);
		// This lets the test read and write private fields.
		f.setAccessible(true);
		return f;
	}

	static Object field(Object part, String name) throws Exception
	{
		return declared(part, name).get(part);
	}

	static void set(Object part, String name, Object value) throws Exception
	{
		declared(part, name).set(part, value);
	}

	/** A scan of the named robot at the given absolute bearing from us. */
	ScannedRobotEvent scan(String name, double energy, double bearing, double distance, double heading, double velocity)
	{
		// ScannedRobotEvent wants radians and a bearing relative to our heading, so the absolute
		// bearing has our heading subtracted: bearing 90 with heading 90 gives 0, straight ahead.
		ScannedRobotEvent e = new ScannedRobotEvent(name, energy, Math.toRadians(bearing - this.heading), distance, Math.toRadians(heading), velocity);
		e.setTime(time);
		return e;
	}
}
