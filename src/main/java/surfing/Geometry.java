package surfing;

import robocode.AdvancedRobot;

/**
 * Static helpers in degrees, with Robocode's convention: heading 0 is north and angles grow
 * clockwise, so x goes with sine and y with cosine.
 */
public final class Geometry
{
	private Geometry()
	{
	}

	public static double sin(double degrees)
	{
		return Math.sin(Math.toRadians(degrees));
	}

	public static double cos(double degrees)
	{
		return Math.cos(Math.toRadians(degrees));
	}

	public static double sqr(double x)
	{
		return x * x;
	}

	public static double distanceSq(double x1, double y1, double x2, double y2)
	{
		return sqr(x2 - x1) + sqr(y2 - y1);
	}

	public static double distance(double x1, double y1, double x2, double y2)
	{
		return Math.sqrt(distanceSq(x1, y1, x2, y2));
	}

	public static double distance(AdvancedRobot robot, double x, double y)
	{
		return distance(robot.getX(), robot.getY(), x, y);
	}

	public static double distanceTo(AdvancedRobot robot, double x, double y)
	{
		return distance(robot, x, y);
	}

	// absolute bearing from (x1, y1) to (x2, y2), in [0, 360)
	public static double absoluteBearing(double x1, double y1, double x2, double y2)
	{
		double angle = Math.toDegrees(Math.atan2(x2 - x1, y2 - y1));
		return angle < 0 ? angle + 360 : angle;
	}

	public static double absoluteBearing(AdvancedRobot robot, double x, double y)
	{
		return absoluteBearing(robot.getX(), robot.getY(), x, y);
	}

	// the absolute bearing from the point we fire from to the target
	public static double aimAngle(double x, double y, double targetX, double targetY)
	{
		return absoluteBearing(x, y, targetX, targetY);
	}

	// an angle in [-180, 180)
	public static double normalRelativeAngle(double degrees)
	{
		degrees %= 360;
		if (degrees >= 180)
			return degrees - 360;
		if (degrees < -180)
			return degrees + 360;
		return degrees;
	}

	public static double normalize(double degrees)
	{
		return normalRelativeAngle(degrees);
	}

	public static double clampUnit(double x)
	{
		return Math.max(-1, Math.min(1, x));
	}

	// turns the body by the shortest way to an absolute heading
	public static void turnTo(AdvancedRobot robot, double heading)
	{
		robot.setTurnRight(normalRelativeAngle(heading - robot.getHeading()));
	}

	// drives to a point, backwards when that needs the smaller turn
	public static void goTo(AdvancedRobot robot, double x, double y)
	{
		double turn = normalRelativeAngle(absoluteBearing(robot, x, y) - robot.getHeading());
		double distance = distance(robot, x, y);
		if (Math.abs(turn) > 90)
		{
			turn = normalRelativeAngle(turn + 180);
			distance = -distance;
		}
		robot.setTurnRight(turn);
		robot.setAhead(distance);
	}
}
