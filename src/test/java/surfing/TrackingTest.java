package surfing;

import static org.junit.Assert.*;

import org.junit.Test;

/** EnemyState's shot detection and EnemyMap's radar. */
public class TrackingTest
{
	FakeBot bot = new FakeBot();
	EnemyState enemy = new EnemyState(bot, "pkg.Enemy 1.0");

	void scanNextTick(double energy)
	{
		bot.time++;
		enemy.onScanned(bot.scan(enemy.name, energy, 0, 300, 90, 4));
	}

	@Test
	public void shotsAreEnergyDropsBetweenScansOnConsecutiveTicks()
	{
		assertEquals("Enemy", enemy.shortName);
		scanNextTick(100);
		scanNextTick(98);
		assertEquals(bot.time, enemy.lastDropTime);
		assertEquals(2, enemy.lastShotPower, 1e-9);
		assertEquals(1, enemy.shotCount);

		bot.time += 2;
		scanNextTick(96);	// a gap: no shot
		scanNextTick(90);	// more than a bullet costs: no shot
		assertEquals(1, enemy.shotCount);

		// of a 9 drop, our power-2 bullet did 10, and their hit on us with power 1 gave back 3
		enemy.ourHitTime = bot.time + 1;
		enemy.ourBulletPower = 2;
		enemy.lastHitByBulletTime = bot.time + 1;
		enemy.hitByBulletPower = 1;
		scanNextTick(81);
		assertEquals(2, enemy.shotCount);
		assertEquals(2, enemy.lastShotPower, 1e-9);
	}

	@Test
	public void radarReversesOnlyWhenEveryRecentEnemyIsBehindTheSweep()
	{
		bot.others = 2;
		EnemyMap map = new EnemyMap(bot);
		map.onScanned(bot.scan("A", 100, 300, 200, 0, 0));
		map.onScanned(bot.scan("B", 100, 330, 200, 0, 0));
		bot.time++;
		map.steerRadar();	// turning right, both enemies to the left
		assertEquals(-10000, bot.radarTurn, 0);

		bot.radarHeading = 270;
		bot.time++;
		map.steerRadar();	// neither seen since the reversal: keep going
		assertEquals(-10000, bot.radarTurn, 0);

		map.onScanned(bot.scan("A", 100, 300, 200, 0, 0));
		map.onScanned(bot.scan("B", 100, 330, 200, 0, 0));
		bot.time++;
		map.steerRadar();	// both now to the right
		assertEquals(10000, bot.radarTurn, 0);

		// one opponent left: stare at it, 15 degrees past it
		bot.others = 1;
		map.onRobotDeath(new robocode.RobotDeathEvent("A"));
		bot.radarHeading = 0;
		map.onScanned(bot.scan("B", 100, 30, 200, 0, 0));
		map.steerRadar();
		assertEquals(45, bot.radarTurn, 1e-9);
	}
}
