/*
 * Aims and sizes shots through two kinds of per-enemy trackers held in maps keyed by enemy name:
 * wave trackers while more than one opponent remains, and linear guns in a duel. onScanned feeds
 * the tracker for the current mode, and team messages add reported waves to existing wave
 * trackers. computeAimAngle either merges the danger tables of all live robots into one angle or
 * asks the target's linear gun. At round end, data is copied between trackers whose names match up
 * to "(", and then every tracker is reset.
 */
package surfing;

import java.awt.Graphics2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.MessageEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

public class VirtualGun extends GunController
{
	/**
	 * Maps an enemy name to its WaveTracker; an entry is created on the first melee scan of that
	 * enemy.
	 */
	private HashMap patternGuns = new HashMap();
	/**
	 * Maps an enemy name to its LinearGun; entries come from duel scans and from onRoundEnd for
	 * every wave-tracked name.
	 */
	private HashMap linearGuns = new HashMap();


	public VirtualGun(TeamRobot robot, EnemyMap targets)
	{
		super(robot, targets);
	}

	@Override
	public void onBulletFired(Bullet b)
	{
		super.onBulletFired(b);
	}
		
	@Override
	public void onBulletHit(BulletHitEvent e)
	{
		super.onBulletHit(e);
	}
		
	@Override
	public void onBulletHitBullet(BulletHitBulletEvent e)
	{
		super.onBulletHitBullet(e);
	}
		
	@Override
	public void onBulletMissed(BulletMissedEvent e)
	{
	}

	@Override
	public void onScanned(ScannedRobotEvent e)
	{
		// Reads the record that EnemyMap.onScanned creates, so that handler must already have run
		// for this event.
		EnemyState state = (EnemyState) targets.get(e.getName());
		if (robot.getOthers() > 1)
		{
			WaveTracker gun = (WaveTracker) patternGuns.get(state.name);
			if (gun == null)
			{
				patternGuns.put(state.name, gun = new WaveTracker(robot, state.name));
			}

			// The power is set before the scan is recorded, so the new wave uses that bullet
			// speed.
			gun.bulletPower = computeBulletPower(state);	// bullet power used for wave
			gun.onEnemyScan(e, state);
		}
		else
		{
			LinearGun gun = (LinearGun) linearGuns.get(state.name);
			if (gun == null)
			{
				linearGuns.put(state.name, gun = new LinearGun(robot, state.name));
			}

			gun.bulletPower = computeBulletPower(state);
			// In aggressive mode, scans are not fed to the linear gun once our own energy is 0.1
			// or less.
			if (!aggressive || robot.getEnergy() > 0.1)
			{
				gun.onScanned(e);
			}
		}
	}

	@Override
	public void onMessage(MessageEvent event)
	{
		if (event.getMessage() instanceof EnemyReport)
		{
			EnemyReport er = (EnemyReport) event.getMessage();
			EnemyState state = (EnemyState) targets.get(er.name);
			WaveTracker gun = (WaveTracker) patternGuns.get(er.name);
			// Reports about enemies we have not yet scanned in melee are dropped because they have
			// no tracker.
			if (gun != null)
				gun.addWave(er, state, true);
		}
	}

	@Override
	public void fire()
	{
		super.fire();

		// In a duel, the target's linear gun updates its hit statistics after the gun has acted
		// this tick.
		if (robot.getOthers() < 2 && targets.primaryTarget != null)
		{
			LinearGun gun = (LinearGun) linearGuns.get(targets.primaryTarget.name);
			if (gun != null)
			{
				gun.updateHits();
			}
		}
	}

	// compute bullet power from distance, energy and number of opponents
	@Override
	public double computeBulletPower(EnemyState e)
	{
		double power = 0, firingDistance;

		// With no record there is no shot: 0 makes GunController.fire skip firing.
		if (e == null)
			return 0;
		
		firingDistance = Geometry.distance(robot, e.x, e.y);

		if (robot.getEnergy() < 50 && robot.getOthers() > 1)
		{
			if (firingDistance < 150)
				power = 3;
			else if (firingDistance < 800)
				power = (800 - firingDistance)/800*3;
			else
				power = 0.1;
		}
		else if (firingDistance < 200
				 || robot.getOthers() > 2)
		{
			power = 3;
		}
		else if (firingDistance < 900)
		{
			// The curve gives 3 at a distance of 200 and 0 at 900. For example, at 500 it gives
			// 560000/770000*3, about 2.18.
			power = (810000 - firingDistance*firingDistance)/770000*3;
		}
		else
			power = 0.1;

		// if more than one target, go for high power units
		if (robot.getOthers() > 1)
		{
			if (robot.getEnergy() > 80)
				power = Math.max(power, 3);
			else if (robot.getEnergy() > 60)
				power = Math.max(power, 1.9);
			else if (robot.getEnergy() > 40)
				power = Math.max(power, 1.9);
		}
		
		if (robot.getOthers() == 1 || robot.getOthers() > 2 && robot.getEnergy() < 80 && robot.getEnergy() > 30)
		{
			// Overrides the distance result. For example, with energy 70, three opponents and a
			// target 400 away, earlier steps give 3 and this sets 1.9.
			power = firingDistance>150?1.9:3;
		}

		// Never spends more than needed to finish the target. For example, an enemy with 2 energy
		// caps power at 0.525.
		power = Math.min(power, (e.energy + 0.1)/4);

		// Keeps power at no more than a sixth of our energy; for example, 6 energy allows 1.
		if (power*6 >= robot.getEnergy())
			power = robot.getEnergy()/6;

		if (power >= robot.getEnergy() - 0.1)
			power = robot.getEnergy() - 0.1;

		power = Math.min(power, maxPower);
		// The lower clamp comes last, so power can exceed the energy limits above when our energy
		// is very low.
		power = Math.max(power, minPower);

		if (aggressive)
		{
			// Aggressive mode ignores every rule above and fires our energy, capped at 3.
			power = Math.min(robot.getEnergy(), 3);
		}

		return power;
		
	}

	// same as computeBulletPower(), but without the distance-based base power
	public double computeBasePower(EnemyState e)
	{
		// Starting from 0, power stays at minPower unless a melee energy rule or the duel rule
		// below raises it.
		double power = 0, firingDistance;

		if (e == null)
			return 0;
		
		firingDistance = Geometry.distance(robot, e.x, e.y);

		
		// if more than one target, go for high power units
		if (robot.getOthers() > 1)
		{
			if (robot.getEnergy() > 80)
				power = Math.max(power, 3);
			else if (robot.getEnergy() > 60)
				power = Math.max(power, 1.9);
			else if (robot.getEnergy() > 40)
				power = Math.max(power, 1.9);
		}
		
		if (robot.getOthers() == 1 || robot.getOthers() > 2 && robot.getEnergy() < 80 && robot.getEnergy() > 30)
		{
			power = firingDistance>150?1.9:3;
		}

		power = Math.min(power, (e.energy + 0.1)/4);

		if (power*6 >= robot.getEnergy())
			power = robot.getEnergy()/6;

		if (power >= robot.getEnergy() - 0.1)
			power = robot.getEnergy() - 0.1;

		power = Math.min(power, maxPower);
		power = Math.max(power, minPower);

		if (aggressive)
		{
			power = Math.min(robot.getEnergy(), 3);
		}

		return power;
	}

	// compute the absolute aim angle; returns 10000 if no angle is found
	@Override
	public double computeAimAngle(EnemyState e, double x, double y)
	{
		LinearGun linearGun = (LinearGun) linearGuns.get(e.name);	// target proper gun
		WaveTracker gun = (WaveTracker) patternGuns.get(e.name);
		
		// Uses wave aiming in melee, when there is no linear gun, or when a wave tracker exists
		// and the linear gun has fewer than 30 hits.
		if (robot.getOthers() > 1 || linearGun == null || gun != null && linearGun.totalHits < 30)
		{
			linearMode = false;
			gun.bulletPower = computeBulletPower(e);

			// Sized for every record but filled only for live ones; level counts the rows filled.
			double table[][][] = new double[targets.values().size()][][];
			EnemyState targetTable[] = new EnemyState[targets.values().size()];
			int targetSize = 0;
			int level = 0;
			
			for (EnemyState e1: (Collection<EnemyState>) targets.values())
			{
				if (!e1.alive)
					continue;
				WaveTracker gun1 = (WaveTracker) patternGuns.get(e1.name);
				// Every tracker gets the target's power, so all danger tables assume the same
				// bullet speed.
				gun1.bulletPower = gun.bulletPower;
				table[level] = gun1.getDangerTable(x, y);

				if (robot.isTeammate(e1.name))
				{
					// Shoot towards lowest risk of friendly targets
					for (int i = 0; i < table[level].length; i++)
					{
						// Negating a teammate's score and weight makes angles toward teammates
						// count against choosing them.
						table[level][i][2] *= -1;
						table[level][i][3] *= -1;
					}
				}
				targetTable[level] = e1;
				targetSize += table[level].length;
				
				level++;
			}

			// Column 1 is the angular reach used in the nearby test below, and column 3 is the
			// weight spread to neighbours.
			double[][] segments = new double[targetSize][4];	// alpha, angle risk, weight

			double gunHeading = robot.getGunHeading();
			int cnt = 0;
			for (int i = 0; i < level; ++i)
			{
				for (int j = 0; j < table[i].length; ++j)
				{
					for (int k = 0; k < 4; ++k)
					{
						segments[cnt][k] = table[i][j][k];
					}
				
					// Angles far from the current gun heading are discounted by 0.1 for each full
					// 18 degrees. For example, 40 degrees away gives a divisor of 1.2, and 180
					// degrees gives 2.
					double div = 1 +
						(Math.floor(Math.abs(Geometry.normalRelativeAngle(table[i][j][0]-gunHeading)/18))/10);

					segments[cnt][2] /= div;
					segments[cnt][3] /= div;
					++cnt;
				}
			}

			// add the weight of nearby segments to each segment's risk
			for (int i = 0; i < cnt; ++i)
			{
				for (int j = 0; j < cnt; ++j)
				{
					if (i == j)
						continue;

					// Only column 2 is changed and only column 3 is read, so the order of the
					// pairs does not affect the totals.
					if (Math.abs(Geometry.normalRelativeAngle(segments[j][0] - segments[i][0])) < segments[j][1])
					{
						segments[j][2] += segments[i][3];	// add the weight of those nearby waves
					}
				}
			}

			if (cnt > 0)
			{
				// find segment with highest risk
				double minrisk = 0;
				// Only a strictly positive score replaces segment 0. With none positive, no angle
				// is found.
				int best = 0;
	
				for (int i = 0; i < cnt; ++i)
				{
					if (segments[i][2] > minrisk)
					{
						minrisk = segments[i][2];
						best = i;
					}
				}
	
				if (minrisk <= 0)
					return 10000;

				// An absolute heading, which fire turns into a gun turn relative to the current
				// gun heading.
				return segments[best][0];
			}
			else
			{
				return 10000;
			}
		}
		else
		{
			linearMode = true;
			linearGun.bulletPower = computeBulletPower(e);
			// A duel with an established linear gun, which predicts from its own data.
			return linearGun.aimAngle(x, y);
		}
	}

	// copy gun data between enemies with the same base name
	@Override
	public void onRoundEnd()
	{
		super.onRoundEnd();
		
		boolean transferData = true;

		for (Iterator i = patternGuns.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry) i.next();
			
			// Makes sure each melee-tracked enemy has a linear gun, so later duel rounds have one
			// to use.
			LinearGun linearGun = (LinearGun) linearGuns.get(entry.getKey());
			if (linearGun == null)
				linearGuns.put(entry.getKey(), new LinearGun(robot, (String)entry.getKey()));
		}
		
		if (transferData)
		{
			// Each tracker picks this round's waves before any are copied between trackers.
			for (Iterator i = patternGuns.values().iterator(); i.hasNext();)
				((WaveTracker) i.next()).selectRoundWaves();

			for (Iterator i = patternGuns.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry) i.next();
	
				String name1 = (String) entry.getKey();
				// Compares names only up to the first "(", so robots that differ only in a
				// parenthesised suffix share data.
				int pos = name1.indexOf("(");
				if (pos > 0)
					name1 = name1.substring(0, pos);
	
				WaveTracker gun1 = (WaveTracker) entry.getValue();
	
				for (Iterator j = patternGuns.entrySet().iterator(); j.hasNext();)
				{
					Map.Entry entry2 = (Map.Entry) j.next();
					String name2 = (String) entry2.getKey();
					pos = name2.indexOf("(");
					if (pos > 0)
						name2 = name2.substring(0, pos);
	
					// The entry2 != entry test skips self-copies; because both loops cover all
					// pairs, each matching pair exchanges data in both directions.
					if (entry2 != entry && name2.equals(name1))
						gun1.copyWavesFrom((WaveTracker) entry2.getValue());
	
				}
			}

			// Every linear gun starts its new round before data is copied between guns.
			for (Iterator j = linearGuns.values().iterator(); j.hasNext();)
				((LinearGun) j.next()).beginRound();

			for (Iterator i = linearGuns.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry) i.next();
	
				String name1 = (String) entry.getKey();
				int pos = name1.indexOf("(");
				if (pos > 0)
					name1 = name1.substring(0, pos);
	
				LinearGun gun1 = (LinearGun) entry.getValue();
	
				for (Iterator j = linearGuns.entrySet().iterator(); j.hasNext();)
				{
					Map.Entry entry2 = (Map.Entry) j.next();
	
					String name2 = (String) entry2.getKey();
					pos = name2.indexOf("(");
					if (pos > 0)
						name2 = name2.substring(0, pos);
	
					if (entry2 != entry && name2.equals(name1))
						gun1.copyFrom((LinearGun) entry2.getValue());
	
				}
			}
		}
		
		// All trackers are reset only after the transfers above are complete.
		for (Iterator i = patternGuns.values().iterator(); i.hasNext();)
			((WaveTracker) i.next()).reset();

		for (Iterator i = linearGuns.values().iterator(); i.hasNext();)
			((LinearGun) i.next()).reset();
		
	}

	@Override
	public void paint(Graphics2D g)
	{
		for (Iterator i = linearGuns.values().iterator(); i.hasNext();)
		{
		LinearGun linearGun = (LinearGun) i.next();
		linearGun.paint(g);
		}
	}
}
