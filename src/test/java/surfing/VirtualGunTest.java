package surfing;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

import robocode.MessageEvent;
import robocode.ScannedRobotEvent;

/** Bullet power, target choice and the pattern gun's waves from scans and teammates' reports. */
public class VirtualGunTest
{
	FakeBot bot = new FakeBot();
	EnemyMap map = new EnemyMap(bot);
	VirtualGun gun = new VirtualGun(bot, map);

	EnemyState seen(String name, double energy, double bearing, double distance)
	{
		ScannedRobotEvent e = bot.scan(name, energy, bearing, distance, 0, 8);
		map.onScanned(e);
		gun.onScanned(e);
		return (EnemyState) map.get(name);
	}

	@Test
	public void bulletPowerFollowsDistanceAndBothRobotsEnergy()
	{
		assertEquals(1.9, gun.computeBulletPower(seen("A", 100, 0, 300)), 1e-9);
		assertEquals(3, gun.computeBulletPower(seen("A", 100, 0, 100)), 1e-9);
		// no more damage than the enemy has energy left
		assertEquals(1, gun.computeBulletPower(seen("A", 3.9, 0, 100)), 1e-9);
		// at most a sixth of our own energy
		bot.energy = 6;
		assertEquals(1, gun.computeBulletPower(seen("A", 100, 0, 100)), 1e-9);
		// melee with energy to spare: full power at any distance
		bot.energy = 90;
		bot.others = 3;
		assertEquals(3, gun.computeBulletPower(seen("A", 100, 0, 600)), 1e-9);
	}

	@Test
	public void targetIsTheNearestWeightedForShooterAndStrongStartLeavingOutTeammatesAndStaleScans()
	{
		bot.others = 5;
		bot.teammates = new String[] { "Mate" };
		bot.time = 20;
		EnemyState strong = seen("Strong", 200, 90, 480);
		bot.time = 40;
		seen("Stale", 100, 0, 100);
		bot.time = 80;
		seen("Strong", 100, 90, 480);
		seen("Mate", 100, 180, 50);
		seen("Near", 100, 270, 400);
		EnemyState shooter = seen("Shooter", 100, 200, 430);
		map.lastShooterName = new String("Shooter");	// as an event hands it over
		assertSame(strong, gun.findBestTarget());	// 480 * 0.8 = 384

		strong.alive = false;
		assertSame(shooter, gun.findBestTarget());	// 430 * 0.9 = 387 < 400
	}

	@Test
	public void scansAndTeammatesReportsBecomeWavesOfTheEnemysPatternGun() throws Exception
	{
		bot.others = 3;
		bot.round = 2;
		seen("A", 80, 90, 200);
		EnemyReport sent = (EnemyReport) bot.sent.get(0);
		assertEquals("A", sent.name);
		assertEquals(80, sent.energy, 0);
		assertEquals(600, sent.x, 1e-9);
		assertEquals(300, sent.y, 1e-9);
		assertEquals(8, sent.velocity, 0);
		assertEquals(2, sent.round);

		WaveTracker tracker = (WaveTracker) ((Map) FakeBot.field(gun, "patternGuns")).get("A");
		assertEquals(1, tracker.getWaveCount());
		gun.onMessage(new MessageEvent("Mate", new EnemyReport("A", bot.time + 1, 79, 608, 300, 0, 8, 2)));
		assertEquals(2, tracker.getWaveCount());
		// a report no newer than the last, or on an enemy we never saw, adds nothing
		gun.onMessage(new MessageEvent("Mate", new EnemyReport("A", bot.time + 1, 79, 608, 300, 0, 8, 2)));
		gun.onMessage(new MessageEvent("Mate", new EnemyReport("B", bot.time + 1, 79, 608, 300, 0, 8, 2)));
		assertEquals(2, tracker.getWaveCount());
		// reports keep counting after a gap in them
		for (long t : new long[] { bot.time + 2, bot.time + 30, bot.time + 31 })
			gun.onMessage(new MessageEvent("Mate", new EnemyReport("A", t, 79, 608, 300, 0, 8, 2)));
		assertEquals(5, tracker.getWaveCount());
	}

	@Test
	public void aRoundsWavesPassBetweenNumberedCopiesOfOneEnemy() throws Exception
	{
		bot.others = 3;
		seen("Bot (1)", 100, 0, 200);
		seen("Bot (2)", 100, 90, 200);
		gun.onRoundEnd();
		Map trackers = (Map) FakeBot.field(gun, "patternGuns");
		assertEquals(2, ((WaveTracker) trackers.get("Bot (1)")).getWaveCount());
		assertEquals(2, ((WaveTracker) trackers.get("Bot (2)")).getWaveCount());
	}
}
