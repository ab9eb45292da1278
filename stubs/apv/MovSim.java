// Stand-in for the outside movement-simulator library apv (not served by any registry): only the
// members that the robot calls, written from those calls.
package apv;

import robocode.AdvancedRobot;
import robocode.Rules;

/** Predicts our own movement under Robocode's rules from the turn and move still pending. */
public class MovSim
{
	/** Our position after each of the next {@code ticks} ticks. */
	public MovSimStat[] a(int ticks, AdvancedRobot robot)
	{
		MovSimStat[] states = new MovSimStat[ticks];
		double x = robot.getX(), y = robot.getY();
		double heading = robot.getHeading(), velocity = robot.getVelocity();
		double turn = robot.getTurnRemaining(), distance = robot.getDistanceRemaining();
		for (int i = 0; i < ticks; i++)
		{
			// the body turns at most 10 - 0.75 |v| degrees a tick
			double maxTurn = Rules.getTurnRate(velocity);
			double step = Math.max(-maxTurn, Math.min(maxTurn, turn));
			heading += step;
			turn -= step;
			velocity = nextVelocity(velocity, distance);
			distance -= velocity;
			x += Math.sin(Math.toRadians(heading)) * velocity;
			y += Math.cos(Math.toRadians(heading)) * velocity;
			states[i] = new MovSimStat(x, y);
		}
		return states;
	}

	// accelerates by 1 and brakes by 2 a tick, slowing in time to stop at the end of the distance
	static double nextVelocity(double velocity, double distance)
	{
		double goal = Math.signum(distance) * Math.min(Rules.MAX_VELOCITY, Math.sqrt(4 * Math.abs(distance)));
		boolean braking = velocity * goal < 0 || Math.abs(goal) < Math.abs(velocity);
		double step = braking ? Rules.DECELERATION : Rules.ACCELERATION;
		return velocity < goal ? Math.min(goal, velocity + step) : Math.max(goal, velocity - step);
	}
}
