/*
 * Runs one battle through Robocode's control API and, after each turn, tallies per round how many
 * bullets the SurfBots fired, how many of them hit and on how many turns they moved, along with
 * the other robots' shots and their hits on a SurfBot. run builds the engine, registers this
 * listener and blocks until the battle ends, while onTurnEnded reads each turn snapshot. Robot
 * output and battle errors are kept as text, and disabled records whether a SurfBot ever sat at
 * zero energy while alive, so the tests can assert on all of it afterwards.
 */
package surfing;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/** Runs a battle in Robocode's engine (home: the tests' working directory) and keeps what the SurfBots did. */
class Battles extends BattleAdaptor
{
	final StringBuilder output = new StringBuilder();
	final StringBuilder errors = new StringBuilder();
	/**
	 * Each array has one slot per round and is indexed by the snapshot's round number.
	 */
	int[] fired, hits, moves;
	int enemyShots, enemyHits;	// the other robots' bullets, and those that hit a SurfBot
	boolean disabled;
	private final Set<String> bulletsSeen = new HashSet<String>();
	/**
	 * Indexed by robot index, with room for 64 robots; each entry holds the last x and y seen, or
	 * null before that robot's first turn.
	 */
	private final double[][] lastPosition = new double[64][];

	static Battles run(int rounds, String robots)
	{
		RobocodeEngine engine = new RobocodeEngine(new File("").getAbsoluteFile());
		Battles b = new Battles();
		b.fired = new int[rounds];
		b.hits = new int[rounds];
		b.moves = new int[rounds];
		engine.addBattleListener(b);
		// The battlefield is 800 by 600, and the true argument makes runBattle wait until the
		// battle is over, so the counters are complete when run returns.
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
			engine.getLocalRepository(robots)), true);
		engine.close();
		return b;
	}

	private static boolean ours(IRobotSnapshot r)
	{
		return r.getName().startsWith("surfing.SurfBot");
	}

	public void onTurnEnded(TurnEndedEvent e)
	{
		int round = e.getTurnSnapshot().getRound();
		IRobotSnapshot[] robots = e.getTurnSnapshot().getRobots();
		for (IRobotSnapshot r : robots)
		{
			if (!ours(r))
				continue;
			output.append(r.getOutputStreamSnapshot());
			// A robot that is not dead but has zero energy is disabled, and once set, the flag
			// stays set for the rest of the battle.
			disabled |= r.getState() != robocode.control.snapshot.RobotState.DEAD && r.getEnergy() == 0;
			double[] last = lastPosition[r.getRobotIndex()];
			// A turn counts as a move when the position differs from the one stored on the
			// previous turn.
			if (last != null && (last[0] != r.getX() || last[1] != r.getY()))
				moves[round]++;
			lastPosition[r.getRobotIndex()] = new double[] { r.getX(), r.getY() };
		}
		for (IBulletSnapshot b : e.getTurnSnapshot().getBullets())
		{
			// A bullet appears in many turn snapshots, so round, owner and bullet id make a key
			// that lets the set count it only once; the "hit " key likewise counts its hit only
			// once.
			String id = round + " " + b.getOwnerIndex() + " " + b.getBulletId();
			if (!ours(robots[b.getOwnerIndex()]))
			{
				if (bulletsSeen.add(id))
					enemyShots++;
				// Enemy bullets count as hits only when their victim is a SurfBot.
				if (b.getState() == BulletState.HIT_VICTIM && ours(robots[b.getVictimIndex()]) && bulletsSeen.add("hit " + id))
					enemyHits++;
				continue;
			}
			if (bulletsSeen.add(id))
				fired[round]++;
			// Our bullet counts as a hit whichever robot it struck.
			if (b.getState() == BulletState.HIT_VICTIM && bulletsSeen.add("hit " + id))
				hits[round]++;
		}
	}

	public void onBattleError(BattleErrorEvent e)
	{
		errors.append(e.getError()).append('\n');
	}
}
