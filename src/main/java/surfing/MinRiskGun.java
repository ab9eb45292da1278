/*
 * Chooses where the robot drives by minimum risk, though it plugs in as a targeting module. Once
 * the robot is within 10 of its current destination, run measures each live enemy's distance to
 * its nearest other bot, flags enemies likely aiming at us and stores their positions as fired
 * points. It then scores 50 points on a random-radius circle around the destination and heads for
 * the cheapest. Between arrivals run just keeps steering to the same destination, and reset and
 * onRobotHit move the destination onto the robot to force a fresh choice.
 */
package surfing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.TeamRobot;

public class MinRiskGun extends TargetingModule {
	String lastHitBy;
	/**
	 * Redrawn on each new choice as a random value below half the nearest enemy distance, which is
	 * first clamped to 200..600.
	 */
	private double radius=200;
	private double aimX,aimY;
	/**
	 * Static, so shared by every instance and overwritten by each constructor.
	 */
	private static double halfWidth;
	private static double fieldWidth,fieldHeight;
	ArrayList points;
	/**
	 * The last four spots where enemies were flagged; index 0 is newest and pastPower holds how
	 * many enemies were flagged there. Only the first historyCount entries add risk.
	 */
	private double[] pastX;
	private double[] pastY;
	private double[] pastPower;
	private int historySize=4;
	private int historyCount=0;
	private boolean teamMode=false;
	

	public MinRiskGun(TeamRobot robot, EnemyMap targets) {
		super(robot, targets);
		this.lastHitBy="";
		this.points = new ArrayList();
		pastX = new double[historySize];
		pastY = new double[historySize];
		pastPower = new double[historySize];
		halfWidth = this.robot.getWidth()/2.0;
		fieldWidth = this.robot.getBattleFieldWidth();
		fieldHeight = this.robot.getBattleFieldHeight();
		if (robot.getTeammates()!=null)
			this.teamMode = robot.getTeammates().length>0;
	}
	
	@Override
	public void reset() {
		for(int a=0;a<historySize;a++) {
			pastX[a]=fieldWidth/2;
			pastY[a]=fieldHeight/2;
		}
		this.historyCount=0;
		aimX=robot.getX();
		aimY=robot.getY();
		lastHitBy="";
		points.clear();
	}
	
	@Override
	public void onRobotHit(HitRobotEvent event) {
		this.aimX=robot.getX();
		this.aimY=robot.getY();
	}
	
	@Override
	public void onHitByBullet(HitByBulletEvent event) {
		this.lastHitBy=event.getName();
	}

	@Override
	public void run() {
		double x=robot.getX();
		double y=robot.getY();
		Iterator it=this.targets.values().iterator();
		if (robot.getTime()<10) return;
		int flagCount=0;
		double gotAngle=90;
		EnemyState es;
		// The distance test does not change inside the loop, so either every enemy is scored this
		// tick or none is.
		while (Geometry.distanceTo(robot,aimX,aimY)<10&&it.hasNext()) {
			es=(EnemyState)it.next();
			es.farWeight=0;
			es.farPower=0;
			es.nearWeight=0;
			es.nearPower=0;
			if (es.alive) {
				// Becomes the distance to the nearest other bot, floored at 100 by the pair loop;
				// 1200 remains when there is no other bot.
				es.peakDistance=1200;
				if (!robot.isTeammate(es.name)) {
					double distance = Geometry.distance(x,y,es.x,es.y);
					if (distance<600) {
						double angleTowards=Geometry.absoluteBearing(es.x,es.y,x,y);
						double dif=Math.abs(Geometry.normalRelativeAngle(es.heading-angleTowards));
						// dif is the angle between the enemy heading and the line to us: under 90
						// counts into farPower, over 90 into nearPower, exactly 90 into neither.
						if (dif<gotAngle) {
							es.farPower++;
						} else
						if (dif>180-gotAngle) {
							es.nearPower++;
						}
						if (distance<300) {
							if (dif<gotAngle) es.farWeight++;
							else
								if (dif>180-gotAngle) es.nearWeight++;
						}
					}
					Iterator lt=this.targets.values().iterator();
					while(lt.hasNext()) {
						EnemyState em=(EnemyState)lt.next();
						if (!em.alive) continue;
						if (em!=es) {
							// In team mode only our teammates count as other bots, so peakDistance
							// becomes the enemy's distance to our nearest teammate.
							if (this.teamMode&&(!robot.isTeammate(em.name))) continue;
							double pairDistance=Math.max(100,Geometry.distance(es.x,es.y,em.x,em.y));
							if (pairDistance<es.peakDistance)
								es.peakDistance=pairDistance;
							if (pairDistance<600) {
								double angleTowards=Geometry.absoluteBearing(es.x,es.y,em.x,em.y);
								double dif=Math.abs(Geometry.normalRelativeAngle(es.heading-angleTowards));
								if (dif<gotAngle) {
									es.farPower++;
								} else
								if (dif>180-gotAngle) {
									es.nearPower++;
								}
								if (pairDistance<300) {
									if (dif<gotAngle) es.farWeight++;
									else
										if (dif>180-gotAngle) es.nearWeight++;
								}
							}
						}
					}
					//  an enemy that has no other bot much closer than us is likely aiming at us
					es.hasAim=false;
					// Example: peakDistance 250 and distance 320 give 350 > 320, so the enemy is
					// flagged and its position recorded.
					if (Geometry.distanceTo(robot, aimX, aimY)<10&&es.peakDistance+100>distance) {
						es.hasAim=true;
						flagCount++;
						points.add(new FiredPoint(es.x,es.y,robot.getTime()));
					}
				}
			}
		}
		if (Geometry.distanceTo(robot,aimX,aimY)<10) {
			int segments=50;
			double[] risk=new double[segments];
			double[] safeX=new double[segments];
			double[] safeY=new double[segments];
			double dist;
			double myDist=1200;
			it=targets.values().iterator();
			while(it.hasNext()){
				es=(EnemyState)it.next();
				if(es.alive&&(!robot.isTeammate(es.name))) {
					dist=Geometry.distanceTo(robot,es.x,es.y);
					if (dist<myDist) myDist=dist;
				}
			}
			//  no enemy found: circle around the field center
			if (myDist==1200) {
				// Example on an 800 by 600 field with the robot 100 from the centre: min(250,
				// max(50, 300)) gives an orbit of 250.
				myDist=Math.min(Math.min(robot.getBattleFieldWidth()/2,
						robot.getBattleFieldHeight()/2)-50,
						Math.max(Geometry.distance(robot.getBattleFieldWidth()/2,
								robot.getBattleFieldHeight()/2,
								robot.getX(),robot.getY())-50,300));
				double angle = Geometry.absoluteBearing(robot.getBattleFieldWidth()/2,
						robot.getBattleFieldHeight()/2,robot.getX(),robot.getY());
				aimX=robot.getBattleFieldWidth()/2+
					myDist*Geometry.sin(angle+10);
				aimY=robot.getBattleFieldHeight()/2+
				myDist*Geometry.cos(angle+10);
				Geometry.goTo(robot,aimX,aimY);
				return;
			}
			myDist=Math.min(Math.max(myDist,200),600);
			radius=Math.random()*myDist/2.0;
			Iterator ui=points.iterator();
			while(ui.hasNext()) {
				FiredPoint fp=(FiredPoint)ui.next();
				dist=Geometry.distance(x,y,fp.pointX,fp.pointY);
				// A bullet is taken to travel 11 per tick; a point flagged 30 ticks ago is dropped
				// once we are nearer than 330 to it.
				if (dist<(robot.getTime()-fp.pointTime)*11)
					ui.remove();
			}
			for(int a=0;a<segments;a++) {
				risk[a]=0;
				// a runs 0..49 over 0..360 degrees, so candidates 0 and 49 fall on the same point.
				double angle=(double)a/(segments-1)*360;
				safeX[a]=aimX+radius*Geometry.sin(angle);
				safeY[a]=aimY+radius*Geometry.cos(angle);
				for(int b=0;b<this.historyCount;b++) {
					risk[a]+=this.pastPower[b]/
					Math.pow(Geometry.distance(safeX[a],safeY[a],pastX[b],pastY[b]),2);
				}
				// Candidates closer than one full robot width to a wall are ruled out with
				// infinite risk.
				if (safeX[a]<halfWidth*2|safeX[a]>fieldWidth-halfWidth*2|
						safeY[a]<halfWidth*2|safeY[a]>fieldHeight-halfWidth*2) {
					risk[a]=Double.POSITIVE_INFINITY;
					continue;
				}
				it=targets.values().iterator();
				while(it.hasNext()){
					es=(EnemyState)it.next();
					if(!es.alive) continue;
					dist=Geometry.distance(es.x,es.y,safeX[a],safeY[a]);
					if (robot.isTeammate(es.name)) {
						if (dist<300) risk[a]+=200.0/(dist*dist);
						continue;
					}
					// In team mode an enemy adds energy over distance squared inside its
					// peakDistance+100 ring and subtracts energy over distance to the fourth
					// beyond it.
					if (teamMode) {
						if (dist<es.peakDistance+100)
							risk[a]+=es.energy/(dist*dist);
						else
							risk[a]-=es.energy/Geometry.sqr(dist*dist);
					} else {
						double riskMult=1;
						if (dist<es.peakDistance+100){
						riskMult=2;
						}
					// Inside the ring dist is halved, so the term is four times energy over
					// distance squared; beyond max(peakDistance+100, 1000) the enemy adds nothing.
					double scaledDist=dist/riskMult;
					if (dist<Math.max(es.peakDistance+100,1000))
						risk[a]+=es.energy/(scaledDist*scaledDist);
					}
					ui=points.iterator();
					while(ui.hasNext()) {
						FiredPoint fp=(FiredPoint)ui.next();
						// Added once per live enemy for every fired point. prec2 is 0 when the
						// candidate direction is square to the point's bearing and 1 when straight
						// at or away from it; straight at it adds 10/160000, straight away
						// 5/160000.
						double precision=Math.abs(Geometry.normalRelativeAngle(angle-
							Geometry.absoluteBearing(x,y,fp.pointX,fp.pointY)));
						double prec2=Math.abs(precision-90)/90.0;
						risk[a]+=(precision>90?5:10)*Math.pow(prec2,2)/(400.0*400.0);
					}
				}
			}
			// Starts from a random index, then keeps only strictly lower risks among 1..49, so
			// index 0 is chosen only when it is the random start.
			int pick=(int)(Math.random()*segments);
			double smallest=risk[pick];
			for(int a=1;a<segments;a++) {
				if (risk[a]<smallest) {
					smallest=risk[a];
					pick=a;
				}
			}
			aimX=safeX[pick];
			aimY=safeY[pick];
			// Shifts the history one place, losing the oldest entry, and stores this spot weighted
			// by the number of flagged enemies.
			if (flagCount>0) {
				/// drop the oldest path
				for(int a=this.historySize-2;a>=0;a--) {
					pastX[a+1]=pastX[a];
					pastY[a+1]=pastY[a];
					pastPower[a+1]=pastPower[a];
				}
				//  make the next path
				pastX[0]=x;
				pastY[0]=y;
				pastPower[0]=flagCount;
				//  add to the count
				historyCount=Math.min(historySize,historyCount+1);
			}
			else {	//  dont settle on a path if there is no target
				historyCount=Math.max(0,historyCount-1);
			}
		}
		Geometry.goTo(robot,aimX,aimY);
	}
	
	@Override
	public void paint(Graphics2D g2) {
		Iterator it=targets.values().iterator();
		while(it.hasNext()) {
			EnemyState es=(EnemyState)it.next();
			if (es.alive) {
				if (robot.isTeammate(es.name)) {
					g2.setColor(Color.blue);
					g2.drawOval((int)(es.x-3),(int)(es.y-3),6,6);
				} else {
					g2.setColor(Color.red);
					g2.drawOval((int)(es.x-3),(int)(es.y-3),6,6);
					g2.drawOval((int)(es.x-es.peakDistance),(int)(es.y-es.peakDistance),
							(int)(es.peakDistance*2),(int)(es.peakDistance*2));
				}
			}
		}
	}
	
	class FiredPoint {
		double pointX,pointY;
		long pointTime;
		FiredPoint(double x,double y,long t) {
			this.pointX=x;
			this.pointY=y;
			this.pointTime=t;
		}
	}
	
}
