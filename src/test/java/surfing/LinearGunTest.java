/*
 * Checks LinearGun against a live battle with Walls and on a FakeBot: its aim at an enemy that
 * keeps its course, clamped to the field; its count of virtual bullets that reach the enemy; and
 * how a VirtualGun passes one round's hits between numbered copies of the same enemy. JUnit makes
 * a fresh bot and gun for each test.
 */
package surfing;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

import robocode.ScannedRobotEvent;

public class LinearGunTest
{
	FakeBot bot = new FakeBot();
	LinearGun gun = new LinearGun(bot, "A");

	@Test
	public void hitsWallsInOneOnOne()
	{
		// Over both rounds together, more than one shot in five must hit.
		Battles b = Battles.run(2, "surfing.SurfBot*,sample.Walls");
		SurfBotBattleTest.assertPlayedEveryRound(b, "1-vs-1 against Walls");
		assertTrue("hit " + b.hits[0] + "+" + b.hits[1] + " of " + b.fired[0] + "+" + b.fired[1],
			5 * (b.hits[0] + b.hits[1]) > b.fired[0] + b.fired[1]);
	}

	@Test
	public void aimsWhereTheEnemyKeepingCourseWillBeKeptInsideTheField()
	{
		// Before any scan the gun has no aim.
		assertEquals(10000, gun.aimAngle(bot.x, bot.y), 0);
		bot.x = 100;
		bot.y = 100;
		gun.bulletPower = 3;
		// 300 north, heading east at 8: met at (436, 400)
		gun.onScanned(bot.scan("A", 100, 0, 300, 90, 8));
		// From (100, 100) to (436, 400) is 336 east and 300 north, and atan(336 / 300) is 48.24
		// degrees.
		assertEquals(48.24, gun.aimAngle(100, 100), 0.01);
		// at (700, 400) heading east: it stops at the wall, at x 782
		gun.onScanned(bot.scan("A", 100, Geometry.absoluteBearing(100, 100, 700, 400), Geometry.distance(100, 100, 700, 400), 90, 8));
		// 682 east and 300 north of us gives atan(682 / 300) = 66.26 degrees.
		assertEquals(66.26, gun.aimAngle(100, 100), 0.01);
	}

	@Test
	public void countsTheVirtualBulletsThatReachTheEnemy()
	{
		bot.y = 100;
		// From (400, 100) the power-3 bullet flies north at 11 a tick and is within 18 of y 320
		// after 19 ticks, at y 309, so the 25 ticks hold one hit.
		gun.onScanned(bot.scan("A", 100, 0, 220, 0, 0));	// sitting at (400, 320)
		for (int i = 0; i < 25; i++, bot.time++)
			gun.updateHits();
		assertEquals(1, gun.totalHits);

		// This bullet flies east toward (700, 100), but hits are judged against the newest scan,
		// so it leaves the field uncounted.
		gun.onScanned(bot.scan("A", 100, 90, 300, 0, 0));	// a shot east, then it is north
		bot.time++;
		gun.onScanned(bot.scan("A", 100, 0, 400, 0, 0));
		// The second scan's bullet, aimed north at (400, 500), is within 18 of it after 35 ticks,
		// at y 485.
		for (int i = 0; i < 60; i++, bot.time++)
			gun.updateHits();
		assertEquals(2, gun.totalHits);
	}

	@Test
	public void eachRoundsHitsPassOnceBetweenNumberedCopiesOfOneEnemy() throws Exception
	{
		EnemyMap map = new EnemyMap(bot);
		VirtualGun virtualGun = new VirtualGun(bot, map);
		for (String name : new String[] { "Bot (1)", "Bot (2)" })
		{
			ScannedRobotEvent e = bot.scan(name, 100, 0, 200, 0, 0);
			map.onScanned(e);
			virtualGun.onScanned(e);
		}
		Map guns = (Map) FakeBot.field(virtualGun, "linearGuns");
		LinearGun one = (LinearGun) guns.get("Bot (1)"), two = (LinearGun) guns.get("Bot (2)");
		one.totalHits = 5;
		two.totalHits = 2;
		// After the first round end each copy holds 5 + 2.
		virtualGun.onRoundEnd();
		assertEquals(7, one.totalHits);
		assertEquals(7, two.totalHits);
		one.totalHits++;
		// The second round adds only the one new hit, so each copy holds 8 and the earlier hits
		// are not counted twice.
		virtualGun.onRoundEnd();
		assertEquals(8, one.totalHits);
		assertEquals(8, two.totalHits);
		assertEquals(10000, one.aimAngle(bot.x, bot.y), 0);	// nothing scanned in the new round
	}
}
