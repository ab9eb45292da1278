/*
 * A serializable snapshot of one enemy at one tick, giving its position, heading, velocity, energy
 * and round, sent between teammates as a message and turned into a wave by VirtualGun.
 */
package surfing;

import java.io.Serializable;

public class EnemyReport
  implements Serializable
{
	static final long serialVersionUID = 1;
	
	String name = "";
	// state vector
	long timestamp = 0;
	double energy = 0;
	double x = 0, y = 0, heading = 0, velocity=0;
	int round = 0;
	
	public EnemyReport(String name, long timestamp, double energy, double x, double y, double heading, double velocity, int round)
	{
		this.name = name;
		this.timestamp = timestamp;
		this.energy = energy;
		this.x = x;
		this.y = y;
		this.heading = heading;
		this.velocity = velocity;
		this.round = round;
	}
}
