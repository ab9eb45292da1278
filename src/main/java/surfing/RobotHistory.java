/*
 * Keeps a sliding window of the robot's own recent states, one snapshot per call to record or
 * recordState. The newest entry is at index count-1, and once capacity is reached the array shifts
 * left to drop the oldest. Each snapshot also stores the last nonzero velocity and the change in
 * speed since the previous tick. Snapshots made by record also store the ticks since the last
 * reversal or stop. The getters read by an offset in ticks back from the newest entry.
 */
package surfing;

import robocode.TeamRobot;

public class RobotHistory {

	TeamRobot robot;
	int capacity;
	private int count;
	private Snapshot[] entries;
	private long lastTime;
	public double lastVelocity;
	/**
	 * Set by record whenever the velocity changes sign or is zero; reset() leaves it unchanged.
	 */
	public long lastReverseTime = 0;
	
	public RobotHistory(TeamRobot myRobot, int myCapacity) {
		robot = myRobot;
		capacity = myCapacity;
		entries = new Snapshot[capacity];
		count = 0;
		// Starting at -100 means the first record's gap is never exactly 1, so acceleration never
		// reads entries[count-1] while count is 0.
		lastTime = -100;
	}
	
	
	public void reset()
	{
		// Old entries are not cleared; with count at 0 they are ignored and overwritten.
		count = 0;
		lastTime = -100;
		lastVelocity = 1;
	}
	
	
	/**
	 * direction holds the last nonzero signed velocity rather than a unit sign, and
	 * timeSinceReverse is filled in only by record.
	 */
	class Snapshot
	{
		double x, y, heading, velocity, direction, acceleration, timeSinceReverse;
		
		public Snapshot(TeamRobot robot, double lastVelocity, double acceleration) {
			x = robot.getX();
			y = robot.getY();
			heading = RobotHistory.this.robot.getHeading();
			velocity = RobotHistory.this.robot.getVelocity();
			this.acceleration = acceleration;
			direction = lastVelocity;
		}
		
		public Snapshot(double x, double y, double heading, double velocity, double lastVelocity, double acceleration) {
			this.x = x;
			this.y = y;
			this.heading = heading;
			this.velocity = velocity;
			this.acceleration = acceleration;
			this.direction = lastVelocity;
		}
	};
	
	
	public void record()
	{
		// When full with capacity 15, entries 1..14 move down to 0..13, freeing slot 14 for the
		// new snapshot.
		if (count == capacity)
		{
			for (int i = 1; i<capacity; i++)
			{
				entries[i-1] = entries[i];
			}
			count--;
		}
		
		long ticksSinceLast = robot.getTime() - lastTime;
		double acceleration = 0;
		// Acceleration is the change in speed magnitude, counted only for consecutive ticks: going
		// from -8 to 6 in one tick gives 6 - 8 = -2.
		if (ticksSinceLast == 1)
		{
			acceleration = (Math.abs(robot.getVelocity()) - Math.abs(entries[count-1].velocity)) / ticksSinceLast;
		}
		
		// A sign flip against the last moving velocity, or a standstill, counts as a reversal at
		// this tick.
		if (robot.getVelocity() * lastVelocity < 0 || robot.getVelocity() == 0)
		{
			lastReverseTime = robot.getTime();
		}
		// Skipping zero keeps lastVelocity's sign as the last travel direction while stopped.
		if (robot.getVelocity() != 0)
		{
			lastVelocity = robot.getVelocity();
		}
		entries[count] = new Snapshot(robot, lastVelocity, acceleration);
		entries[count].timeSinceReverse = robot.getTime() - lastReverseTime;
		
		count++;
		lastTime = robot.getTime();
	}
	
	
	/**
	 * Same buffering and acceleration rule as record, but uses the given values and does no
	 * reversal tracking, so timeSinceReverse stays 0.
	 */
	public void recordState(double x, double y, double heading, double velocity)
	{
		if (count == capacity)
		{
			for (int i = 1; i<capacity; i++)
			{
				entries[i-1] = entries[i];
			}
			count--;
		}
		
		double acceleration = 0;
		long ticksSinceLast = robot.getTime() - lastTime;
		if (ticksSinceLast == 1)
		{
			acceleration = (Math.abs(velocity) - Math.abs(entries[count-1].velocity)) / ticksSinceLast;
		}
		
		if (velocity != 0)
		{
			lastVelocity = velocity;
		}
		entries[count] = new Snapshot(x, y, heading, velocity, lastVelocity, acceleration);
		
		count++;
		lastTime = robot.getTime();
	}
	
	
	public double getXAt(long ticksAgo)
	{
		// ticksAgo 0 is the newest entry; an offset reaching before the oldest entry returns 0
		// instead of reading the array.
		int i = (int) (count - 1 - ticksAgo);
		if (i < 0) return 0;
		return entries[i].x;
	}
	
	
	public double getYAt(long ticksAgo)
	{
		int i = (int) (count - 1 - ticksAgo);
		if (i < 0) return 0;
		return entries[i].y;
	}
	
	
	public double getHeadingAt(long ticksAgo)
	{
		int i = (int) (count - 1 - ticksAgo);
		if (i < 0) return 0;
		return entries[i].heading;
	}
	
	
	public double getVelocityAt(long ticksAgo)
	{
		int i = (int) (count - 1 - ticksAgo);
		if (i < 0) return 0;
		return entries[i].velocity;
	}
	
	
	public double getDirectionAt(long ticksAgo)
	{
		int i = (int) (count - 1 - ticksAgo);
		if (i < 0) return 0;
		return entries[i].direction;
	}
	
	
	public double getAccelerationAt(long ticksAgo)
	{
		int i = (int) (count - 1 - ticksAgo);
		if (i < 0) return 0;
		return entries[i].acceleration;
	}
	
	
	public double getTimeSinceReverseAt(long ticksAgo)
	{
		int i = (int) (count - 1 - ticksAgo);
		if (i < 0) return 0;
		return entries[i].timeSinceReverse;
	}
	
	
	public void dump()
	{
		robot.out.println("--- " + count + " ---");
		for (int i = 0; i<count; i++)
		{
			robot.out.println(entries[i].x + ", " + entries[i].y + ": " + entries[i].velocity + ", " + entries[i].acceleration);
		}
	}
	
	
}
