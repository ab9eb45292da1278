// Stand-in for the outside movement-simulator library apv (not served by any registry): only the
// members that the robot calls, written from those calls.
package apv;

/** Our simulated state after one tick: {@code a} is x and {@code int_} is y. */
public class MovSimStat
{
	public double a;
	public double int_;

	public MovSimStat(double x, double y)
	{
		this.a = x;
		this.int_ = y;
	}
}
