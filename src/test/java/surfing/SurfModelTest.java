package surfing;

import static org.junit.Assert.*;

import org.junit.Test;

import robocode.Bullet;
import robocode.HitByBulletEvent;

public class SurfModelTest
{
	FakeBot bot = new FakeBot();
	EnemyState enemy = new EnemyState(bot, "A");
	RobotHistory history = new RobotHistory(bot, 15);
	SurfModel model = new SurfModel(bot, enemy);

	@Test
	public void dodgesTrackFiresShotsInOneOnOne()
	{
		Battles b = Battles.run(2, "surfing.SurfBot*,sample.TrackFire");
		SurfBotBattleTest.assertPlayedEveryRound(b, "1-vs-1 against TrackFire");
		// it aims straight at us: moving across its waves, we are hit by few of its shots
		assertTrue(b.enemyHits + " hits of " + b.enemyShots, b.enemyShots > 10 && 5 * b.enemyHits < b.enemyShots);
	}

	// The enemy, 300 north of us, fires with power 2 at tick 50 while we drive east at 8.
	EnemyWave enemyFires()
	{
		bot.heading = 90;
		bot.velocity = 8;
		enemy.onScanned(bot.scan("A", 100, 0, 300, 90, 0));
		history.record();
		bot.time = 51;
		bot.x = 408;
		enemy.onScanned(bot.scan("A", 98, Geometry.absoluteBearing(408, 300, 400, 600), Geometry.distance(408, 300, 400, 600), 90, 0));
		model.updateHistory(history);
		model.update();
		assertEquals(1, model.waves.size());
		return (EnemyWave) model.waves.get(0);
	}

	@Test
	public void aShotSeenAsAnEnergyDropIsAWaveThatBecomesAVisitOncePast()
	{
		EnemyWave wave = enemyFires();
		assertEquals(50, wave.fireTime);
		assertEquals(2, wave.power, 1e-9);
		assertEquals(400, wave.originX, 1e-9);
		assertEquals(600, wave.originY, 1e-9);
		assertEquals(400, wave.fireX, 1e-9);	// where we were at tick 50
		assertEquals(300, wave.fireY, 1e-9);
		assertEquals(98, wave.enemyEnergy, 0);

		bot.time = 70;	// the front, 280 out, has not reached us
		model.update();
		assertFalse(wave.isPassed);
		bot.time = 75;
		model.update();
		assertTrue(wave.isPassed);
		assertTrue(model.waves.isEmpty());
		assertEquals(1, model.tracker.waveCount);
	}

	@Test
	public void aHitTeachesTheGuessFactorOfTheBulletAndMakesItMoreDangerous()
	{
		EnemyWave wave = enemyFires();
		assertEquals(model.tracker.getDanger(wave, 0.29), model.tracker.getDanger(wave, -0.29), 1e-9);

		// 21 ticks at 14 a tick, 10 degrees ahead of where we drove
		bot.time = 71;
		Bullet bullet = new Bullet(350, 400 + Geometry.sin(170) * 294, 600 + Geometry.cos(170) * 294, 2, "A", "us", false, 1);
		HitByBulletEvent hit = new HitByBulletEvent(0, bullet);
		enemy.onHitByBullet(hit);
		model.onHitByBullet(hit);
		assertTrue(wave.hit);
		assertEquals(10 / Math.toDegrees(Math.asin(8 / 14.0)), wave.guessFactor, 1e-9);
		assertEquals(1, model.tracker.newWaveCount);
		assertTrue(model.tracker.getDanger(wave, 0.29) > model.tracker.getDanger(wave, -0.29));

		// a power-3 wave fired from 1200 px away on a larger field
		bot.width = bot.height = 1300;
		EnemyWave far = new EnemyWave(bot, 71, 50, 1250, 3, 50, 50, 90, 8, 8, 0, 100, 8, 90);
		assertTrue(model.tracker.getDanger(far, 0.29) > model.tracker.getDanger(far, 1));
	}

	@Test
	public void aRoundWithNoWavesLeavesTheHitRateAsItWas() throws Exception
	{
		model.tracker.onRoundEnd();
		bot.round = 1;
		enemy.bulletHitCount = 1;
		enemyFires();
		bot.time = 75;
		model.update();
		model.tracker.onRoundEnd();
		assertEquals(true, FakeBot.field(model.tracker, "enabled"));
	}

	@Test
	public void aRejectedPathLeavesTheSurfersDirectionAsItWas() throws Exception
	{
		WaveSurfer surfer = new WaveSurfer(bot, new EnemyMap(bot));
		FakeBot.set(surfer, "currentTarget", enemy);
		FakeBot.set(surfer, "currentModel", model);
		enemy.x = 400;
		enemy.y = 300;
		// backing into the west wall
		bot.x = 30;
		bot.heading = 90;
		assertEquals(Double.POSITIVE_INFINITY, surfer.simulateDanger(-1, 8), 0);
		assertEquals(1.0, FakeBot.field(surfer, "direction"));
		assertEquals(8.0, FakeBot.field(surfer, "maxVelocity"));
		// driving at the enemy 150 px ahead, it ends nearer
		bot.x = 250;
		bot.velocity = 8;
		assertEquals(Double.POSITIVE_INFINITY, surfer.simulateDanger(1, 0), 0);
		assertEquals(8.0, FakeBot.field(surfer, "maxVelocity"));
	}
}
