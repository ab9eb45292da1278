package surfing;

import java.awt.Graphics2D;

import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.MessageEvent;
import robocode.RobotDeathEvent;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/**
 * The robot that Robocode starts. Its parts are made in the first round and kept for the whole
 * battle; they drive the robot through the first round's instance, whose peer lasts the battle.
 */
public class SurfBot extends TeamRobot
{
	private static EnemyMap enemies;
	private static VirtualGun gun;
	private static WaveSurfer surfer;
	private static MinRiskGun melee;
	private static TargetingModule[] modules;

	private boolean roundEnded = false;

	public void run()
	{
		if (enemies == null)
		{
			enemies = new EnemyMap(this);
			gun = new VirtualGun(this, enemies);
			surfer = new WaveSurfer(this, enemies);
			melee = new MinRiskGun(this, enemies);
			modules = new TargetingModule[] { surfer, melee };
		}

		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setAdjustRadarForRobotTurn(true);
		enemies.reset();
		surfer.reset();
		melee.reset();
		gun.reset();

		while (true)
		{
			for (TargetingModule m : modules)
				m.update();
			// TargetingModule's flag, set through the array: WaveSurfer's own `enabled` hides it
			// and goes to its SurfModels.
			modules[0].enabled = getOthers() == 1;
			modules[1].enabled = getOthers() > 1;
			for (TargetingModule m : modules)
				if (m.enabled)
					m.run();
			gun.fire();
			enemies.steerRadar();
			execute();
		}
	}

	public void onScannedRobot(ScannedRobotEvent e)
	{
		enemies.onScanned(e);
		gun.onScanned(e);
		for (TargetingModule m : modules)
			m.onScanned(e);
	}

	public void onHitByBullet(HitByBulletEvent e)
	{
		enemies.onHitByBullet(e);
		for (TargetingModule m : modules)
			m.onHitByBullet(e);
	}

	public void onBulletHitBullet(BulletHitBulletEvent e)
	{
		enemies.onBulletHitBullet(e);
		gun.onBulletHitBullet(e);
		for (TargetingModule m : modules)
			m.onBulletHitBullet(e);
	}

	public void onBulletHit(BulletHitEvent e)
	{
		enemies.onBulletHit(e);
		gun.onBulletHit(e);
	}

	public void onBulletMissed(BulletMissedEvent e)
	{
		gun.onBulletMissed(e);
	}

	public void onHitRobot(HitRobotEvent e)
	{
		enemies.onRobotHit(e);
		for (TargetingModule m : modules)
			m.onRobotHit(e);
	}

	public void onRobotDeath(RobotDeathEvent e)
	{
		enemies.onRobotDeath(e);
	}

	public void onMessageReceived(MessageEvent e)
	{
		gun.onMessage(e);
	}

	public void onPaint(Graphics2D g)
	{
		enemies.paint(g);
		gun.paint(g);
		for (TargetingModule m : modules)
			m.paint(g);
	}

	// A robot that dies gets onDeath and no onRoundEnded; one that survives gets onRoundEnded.
	public void onDeath(DeathEvent e)
	{
		endRound();
	}

	public void onRoundEnded(RoundEndedEvent e)
	{
		endRound();
	}

	private void endRound()
	{
		if (roundEnded || enemies == null)
			return;
		roundEnded = true;
		gun.onRoundEnd();
		surfer.onRoundEnd();
		enemies.updateHitRates();
	}
}
