/*
 * Moves the robot by wave surfing against the primary target, with one SurfModel per enemy holding
 * its waves and a danger tracker. Each run() call records the robot's own state, passes it to the
 * model and simulates three candidate moves with simulateDanger. It keeps the cheapest move, then
 * orbits the origin of the nearest live wave, or the target itself, through chooseSurfHeading.
 * simulateDanger temporarily overwrites direction, maxVelocity and targetHeading, because
 * chooseSurfHeading reads and writes them, and restores them before returning.
 */
package surfing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Iterator;

import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.TeamRobot;

public class WaveSurfer extends TargetingModule
{  

  /**
   * Sign of travel: 1 drives ahead along targetHeading, -1 drives backward, with the heading
   * flipped to match.
   */
  private double direction = 1;
  private double targetHeading = 0;
  private double maxVelocity = 8;
  /**
   * Speed used by the two moving options; the third option stops with 0.
   */
  private double lateralStep = 8;
  private double preferredDistance = 450;
  private double dangerThreshold = 200;
  
  /**
   * Static, so every instance shares these, and each construction overwrites them with its own
   * robot's values.
   */
  private static double halfRobotWidth;
  private static double wallMargin;
  private static double fieldWidth;
  private static double fieldHeight;
  
  public int modeIndex = 1;
  public boolean enabled = true;
  
  private EnemyState currentTarget;
  private RobotHistory history;
  
  private HashMap models;
  private SurfModel currentModel;
  
  
  public WaveSurfer(TeamRobot robot, EnemyMap enemies)
  {
    super(robot, enemies);
        
    robot.setColors(Color.darkGray, Color.red.darker(), Color.orange.darker().darker().darker());
    
    history = new RobotHistory(robot, 15);
    this.models = new HashMap();
    
    halfRobotWidth = robot.getWidth() / 2;
    // For a 36-pixel-wide robot this is 143, the depth from each wall at which heading correction
    // starts.
    wallMargin = 125 + halfRobotWidth;
    fieldWidth = robot.getBattleFieldWidth();
    fieldHeight = robot.getBattleFieldHeight();
  }
    
  
  @Override
  public void reset()
  {
	history.reset();
    currentTarget = null;
    
    // Models survive a reset, so each one is reset in place rather than rebuilt.
    Iterator enumerator = models.values().iterator();

    while (enumerator.hasNext())
    {
      SurfModel model = (SurfModel) enumerator.next();
      model.reset();
    }
  }
  
  
  @Override
  public void onHitByBullet(HitByBulletEvent e)
  {
    if (currentModel != null)
      currentModel.onHitByBullet(e);
  }
  
  
  @Override
  public void onBulletHitBullet(BulletHitBulletEvent e)
  {
	  if (currentModel != null)
	      currentModel.onBulletHitBullet(e);
  }  
  
  
  @Override
  public void run()
  {
	  // On a target switch the model for that enemy is reused or created, and it gets the current
	  // mode flags and a reset.
	  if (targets.primaryTarget != null && (currentTarget != targets.primaryTarget))
	  {
		  currentTarget = targets.primaryTarget;
		  
		  currentModel = (SurfModel) models.get(currentTarget);
	      if (currentModel == null)
	        models.put(currentTarget, (currentModel = new SurfModel(robot, currentTarget)));
	      currentModel.modeIndex = modeIndex;
	      currentModel.enabled = enabled;
	      currentModel.reset();
	  }
	  
	  if (currentTarget != null)
	  {
		  history.record();
		  currentModel.updateHistory(history);
		  
		  // Each row is {direction, max velocity, simulated danger}: keep going, reverse, or stop,
		  // where the stop case is simulated with a random direction.
		  double[][] options = { { direction, lateralStep, simulateDanger(direction, lateralStep) },
				  	{ -direction, lateralStep, simulateDanger(-direction, lateralStep)},
				  	{ direction, 0, simulateDanger((Math.random() > .5 ? direction : -direction), 0)}
		  			};
		  
		  // Strict less-than means ties go to the earlier option, favouring the current direction.
		  int safest = 0;
		  for (int i = 1; i < options.length; i++)
		  {
			  if (options[i][2] < options[safest][2])
				  safest = i;
		  }
		  
		  direction = options[safest][0];
		  maxVelocity = options[safest][1];
		  
		  // find imminent wave to target
		  
		  double targetX = currentTarget.x;
		  double targetY = currentTarget.y;
		  double minDist = Double.POSITIVE_INFINITY;
		  // Only waves still ahead of the robot (dist > 0) that are neither passed nor shadowed
		  // count; if none qualify, the target's position is orbited.
		  for (int i = 0; i < currentModel.waves.size(); i++)
		  {
			  EnemyWave wave = (EnemyWave) currentModel.waves.get(i);
			  double dist = wave.distanceToWaveFront(robot);
			  if (dist > 0 && dist < minDist && !wave.isPassed && !wave.isShadowed)
			  {
				  minDist = dist;
				  targetX = wave.originX;
				  targetY = wave.originY;
			  }
		  }

		  chooseSurfHeading(robot.getX(), robot.getY(), robot.getHeading(), robot.getVelocity(), targetX, targetY);
	  }
	  
	  // move
	  Geometry.turnTo(robot, targetHeading);
	  // During a turn of more than 22.5 degrees the speed drops to 3, the same rule simulateDanger
	  // models.
	  if (Math.abs(robot.getTurnRemaining()) > 90 / 4.0)
		  robot.setMaxVelocity(3);
	  else
		  robot.setMaxVelocity(maxVelocity);
	  // The sign of the distance picks forward or backward; it is set again on every call, so the
	  // robot never reaches the end of it.
	  robot.setAhead(100 * direction);
  }
 
  
  /**
   * Sets targetHeading to orbit (targetX, targetY) for the current direction. The heading is
   * perpendicular to the bearing, tilted with distance, and then bent away from nearby walls.
   */
  private void chooseSurfHeading(double curX, double curY, double curHeading, double curVelocity, double targetX, double targetY)
  {
	  double absBearing = Geometry.absoluteBearing(curX, curY, targetX, targetY);
	  double distance = Geometry.distance(curX, curY, targetX, targetY);
	  double relBearing = Geometry.normalize(absBearing - curHeading);
	  
	  // Turning 90 degrees away from the side the target is on gives the perpendicular orbit
	  // heading.
	  if (relBearing > 0)
		  targetHeading = absBearing - 90;
	  else
		  targetHeading = absBearing + 90;
	  
	  // Tilt is |distPercent| * 45 degrees, toward the target when farther than preferredDistance
	  // and away when nearer. At 700 px: (700 - 450) / 500 = 0.5, so 22.5 degrees.
	  double distPercent = Geometry.clampUnit((distance - preferredDistance) / 500);
	  double hdgAdjust = Math.abs(distPercent) * 45;
	  if (relBearing > 0)
	  {
		  if (distance > preferredDistance)
		  {
			  targetHeading += hdgAdjust * direction;
		  }
		  else
		  {
			  targetHeading -= hdgAdjust * direction;
		  }
	  }
	  else
	  {
		  if (distance > preferredDistance)
		  {
			  targetHeading -= hdgAdjust * direction;
		  }
		  else
		  {
			  targetHeading += hdgAdjust * direction;
		  }
	  }
	    
	  // wall avoidance
	  targetHeading %= 360;
	  if (targetHeading < 0)
		  targetHeading += 360;
	  double curRelBearing;
	  // newHeading is the real direction of travel, so the wall checks work the same when driving
	  // backward.
	  double newHeading = targetHeading;
	  if (direction < 0)
		  newHeading = (targetHeading + 180) % 360;
	  curRelBearing = Geometry.normalize(absBearing - newHeading);
	    
	  // Bottom wall: at y=100 with half width 18 and margin 143, adjust = (143-100+18)/143*90 ≈
	  // 38.4. A southward heading is then pushed to at least 218.4 or at most 141.6, depending on
	  // orbit side.
	  if (curY < wallMargin + halfRobotWidth)
	  {
		  double adjust = ((wallMargin - curY + halfRobotWidth) / wallMargin) * 90;
		  if (curRelBearing > 0 && newHeading < 270 && newHeading > 90)
		  {
			  newHeading = Math.max(180 + adjust, newHeading);
		  }
		  if (curRelBearing < 0 && newHeading < 270 && newHeading > 90)
		  {
			  newHeading = Math.min(180 - adjust, newHeading);
		  }
	  }
	  // Top wall: headings just past 270 or under 90 are first snapped to 0 or 360 so that max/min
	  // bend them away from north on the orbit's side.
	  if (curY > fieldHeight - wallMargin - halfRobotWidth)
	  {
		  double adjust = ((curY + halfRobotWidth - (fieldHeight - wallMargin)) / wallMargin) * 90;
		  if (curRelBearing > 0)
		  {
			  if (newHeading > 270)
				  newHeading = 0;
			  if (newHeading < 90 || newHeading > 270)
				  newHeading = Math.max(adjust, newHeading);
		  }
		  if (curRelBearing < 0)
		  {
			  if (newHeading < 90)
				  newHeading = 360;
			  if (newHeading < 90 || newHeading > 270)
				  newHeading = Math.min(360 - adjust, newHeading);
		  }
	  }
	  // Left wall: westward headings (over 180) are pushed away from 270 by adjust degrees.
	  if (curX < wallMargin + halfRobotWidth)
	  {
		  double adjust = ((wallMargin - curX + halfRobotWidth) / wallMargin) * 90;
		  if (curRelBearing > 0 && newHeading > 180)
		  {
			  newHeading = Math.max(270 + adjust, newHeading);
		  }
		  if (curRelBearing < 0 && newHeading > 180)
		  {
			  newHeading = Math.min(270 - adjust, newHeading);
		  }
	  }
	  // Right wall: eastward headings (under 180) are pushed away from 90 by adjust degrees.
	  if (curX > fieldWidth - wallMargin - halfRobotWidth)
	  {
		  double adjust = ((curX + halfRobotWidth - (fieldWidth - wallMargin)) / wallMargin) * 90;
		  if (curRelBearing > 0 && newHeading < 180)
		  {
			  newHeading = Math.max(90 + adjust, newHeading);
		  }
		  if (curRelBearing < 0 && newHeading < 180)
		  {
			  newHeading = Math.min(90 - adjust, newHeading);
		  }
	  }
	     
	  targetHeading = newHeading;
	  // Driving backward needs the body to face opposite the travel direction.
	  if (direction < 0)
		  targetHeading = (newHeading + 180) % 360;
  }
  
  
  /**
   * Simulates the given move tick by tick from the real state and sums danger from each wave as it
   * reaches the simulated position. Any wall contact, or ending closer than dangerThreshold to the
   * target and nearer than now, gives infinity. Requires currentTarget and currentModel to be set.
   */
  public double simulateDanger(double simDirection, double simMaxVelocity)
  {
	  double danger = 0;
	  double distToTarget = Geometry.distanceTo(robot,  currentTarget.x,  currentTarget.y);
	  
	  double savedTargetHeading = targetHeading;
	  double savedDirection = direction;
	  double savedMaxVelocity = maxVelocity;
	  
	  direction = simDirection;
	  maxVelocity = simMaxVelocity;
	  
	  double curVelocity = robot.getVelocity();
	  double curX = robot.getX();
	  double curY = robot.getY();
	  double curHeading = robot.getHeading();
	  double targetX = currentTarget.x;
	  double targetY = currentTarget.y;
	  long curTime = robot.getTime();
	  
	  int numWaves = currentModel.waves.size();
	  EnemyWave[] waves = new EnemyWave[numWaves];
	  for (int n = 0; n < numWaves; n++)
		  waves[n] = (EnemyWave) currentModel.waves.get(n);
	  boolean[] waveCounted = new boolean[numWaves];
	  for (int i = 0; i < numWaves; i++)
		  waveCounted[i] = false;
	  int numWavesLeft = numWaves;
	  
	  // Runs until every wave is dropped, and for at least 15 ticks even when there are no waves.
	  while (numWavesLeft > 0 || curTime - robot.getTime() < 15)
	  {
		  targetX = currentTarget.x;
		  targetY = currentTarget.y;
		  double minDist = Double.POSITIVE_INFINITY;		  
		  for (int i = 0; i < numWaves; i++)
		  {
			  if (waves[i] == null) continue;
			  double dist = waves[i].distanceToWaveFrontAt(curX, curY, curTime);
			  // A wave is dropped once its front is more than 25 plus one tick's travel past the
			  // simulated position, or once it is passed or shadowed.
			  if (dist < -25 - waves[i].waveSpeed || waves[i].isPassed || waves[i].isShadowed)
			  {
				  waves[i] = null;
				  numWavesLeft--;
			  }
			  else if (dist < waves[i].waveSpeed && !waveCounted[i])
			  {
				  waveCounted[i] = true;
				  // Nearer waves weigh more: power 2 with the real robot 42 px from a speed-14
				  // front gives 2 / 3^2 ≈ 0.22; anything under one tick away uses divisor 1.
				  double weight = waves[i].power / Math.pow(Math.max(waves[i].distanceToWaveFront(robot)/waves[i].waveSpeed,1),2);
		
				  danger += currentModel.tracker.getDanger(waves[i], waves[i].guessFactorAt(curX, curY)) * weight;				  
			  }
			  if (waves[i] != null && dist < minDist && dist > 0)
			  {
				  minDist = dist;
				  targetX = waves[i].originX;
				  targetY = waves[i].originY;
			  }
		  }
		  
		  chooseSurfHeading(curX, curY, curHeading, curVelocity, targetX, targetY);
		  // Turn rate limit of 10 - 0.75*|v| degrees per tick, as in Robocode movement.
		  double maxTurn = 10 - .75*Math.abs(curVelocity);
		  
		  double relBearing = Geometry.normalize(targetHeading - curHeading);
		  double targetVelocity = Math.abs(relBearing) > 90 / 4.0 ? 3 : maxVelocity;
		  
		  curHeading += relBearing < 0 ? Math.max(relBearing, -maxTurn) : Math.min(relBearing, maxTurn);
		  
		  targetVelocity *= direction;
		  
		  // Speed toward zero or across it changes by up to 2 per tick, speed away from zero by up
		  // to 1.
		  if (curVelocity < 0)
		  {
			  if (curVelocity < targetVelocity)
				  curVelocity = Math.min(curVelocity + 2, targetVelocity);
			  else
				  curVelocity = Math.max(curVelocity - 1, targetVelocity);
		  }
		  else
		  {
			  if (curVelocity > targetVelocity)
				  curVelocity = Math.max(curVelocity - 2, targetVelocity);
			  else
				  curVelocity = Math.min(curVelocity + 1, targetVelocity);
		  }
		  
		  curX += Geometry.sin(curHeading) * curVelocity;
		  curY += Geometry.cos(curHeading) * curVelocity;
	
		  // Counted as a wall hit within 18 px of any edge, which ends the simulation with
		  // infinite danger.
		  if (curX < 18 || curX > fieldWidth - 18 || curY < 18 || curY > fieldHeight - 18)
		  {
		      danger = Double.POSITIVE_INFINITY;
		      break;
		  }
		  curTime++;
	  }
	  
	  double finalDist = Geometry.distance(curX, curY, currentTarget.x, currentTarget.y);
	  if (finalDist < dangerThreshold && finalDist < distToTarget)
		  danger = Double.POSITIVE_INFINITY;
	  
	  // Restores the fields that chooseSurfHeading and the candidate setup changed, so run()
	  // continues with the real values.
	  targetHeading = savedTargetHeading;
	  direction = savedDirection;
	  maxVelocity = savedMaxVelocity;
	  
	  return danger;
  }
  
  
  // runs each model's WaveGun round end while the round's time and number are current
  public void onRoundEnd()
  {
    for (Iterator i = models.values().iterator(); i.hasNext();)
      ((SurfModel) i.next()).tracker.onRoundEnd();
  }


  @Override
  public void update()
  {
    // Every model is updated each tick, not only the current target's.
    Iterator enumerator = models.values().iterator();
    
    while (enumerator.hasNext())
    {
      SurfModel model = (SurfModel) enumerator.next();
      model.update();
    }
  }

  
  @Override
  public void paint(Graphics2D g)
  {
    Iterator enumerator = models.values().iterator();
    
    while (enumerator.hasNext())
    {
      SurfModel model = (SurfModel) enumerator.next();
      model.paint(g);
    }
  }
}
