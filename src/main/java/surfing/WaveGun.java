/*
 * Records waves in two newest-first linked lists, hit waves (own bullet or shadow) and all others,
 * and turns them into a danger value per guess factor for an EnemyWave. A TargetStats is built for
 * each EnemyWave on first use and cached until round end. It weights every stored wave by how
 * closely its flight time, offset, speed, heading and wall distance match the EnemyWave and by its
 * age inside a long or short window, sums these into guess-factor buckets and smooths them with a
 * Gaussian kernel. Round end folds hits into a running hitRate that picks between hit-only danger
 * and a blend, and trims both lists.
 */
package surfing;

import java.util.HashMap;
import java.util.Iterator;

import robocode.TeamRobot;

public class WaveGun {
	TeamRobot robot;
	EnemyState enemy;
	/**
	 * Replaced by the width argument in the constructor.
	 */
	public int waveLimit = 10;
	boolean useFlag = false;
	/**
	 * Caps on the old-wave and hit-wave lists, enforced at round end.
	 */
	private int maxWaves = 6000;
	private int maxNewWaves = 1000;
	public int waveCount=0;
	public int newWaveCount=0;
	private Wave oldWaves;
	private Wave newWaves;
	public HashMap statsByTarget;
	
	/**
	 * totalHits and oldCount give the first round's hitRate, oldSum and newCount each later
	 * round's share; hitRate then drives updateFlags.
	 */
	private double totalHits=0;
	private double oldCount=0;
	private double oldSum=0;
	private double newCount=0;
	private double hitRate=0;
	
	/**
	 * Sum of the tick counts of finished rounds, added to wave times so they keep rising across
	 * rounds.
	 */
	private long timeOffset=0;
	
	private boolean flatMode=false;
	private boolean enabled=true;
	
	private static final boolean verbose = true;
	/**
	 * Age limits, in offset ticks, for the short-window (right) and long-window (left) sums.
	 */
	private static long shortWindow = 2500;
	private static long longWindow = 50000;
	
	public double confidence=.5;	//  chance that one side is better than the other
	//  0 means left benefit surely exists
	//    1 means right surely wins
	
private static final double weights[]=new double[150];

	/**
	 * Refills the static smoothing kernel weights[i] = exp(-i²/3): weights[0] is 1, weights[1]
	 * about 0.72, weights[2] about 0.26.
	 */
	public WaveGun(TeamRobot robot, EnemyState enemy, int x, int width, boolean flag){
		this.robot = robot;
		this.enemy = enemy;
		this.statsByTarget = new HashMap();
		this.waveLimit = width;
		this.useFlag = flag;
		//  smoothing kernel by bucket distance
		for (int i=0;i<weights.length;i++)
			weights[i]=Math.exp(Geometry.sqr(i)/-3.0);
	}
	
	/**
	 * The wall distance is clamped to ±500 and only the size of the offset is kept. Times are
	 * shifted by timeOffset so they keep rising across rounds.
	 */
	public void addWave(long time, double flightTime, double speed, double myX, double myY,
			double enemyHeading, double direction, double wallDistance, double offset, double guessFactor,
			boolean myBullet, boolean doShadow) {
		Wave nw=new Wave(time+timeOffset,flightTime,speed,myX,myY,enemyHeading,direction,Math.min(500,
				Math.max(-500,wallDistance)),Math.abs(offset),guessFactor);
		// Own-bullet and shadow waves form the hit list; all other waves form the old list and
		// count toward the hit-rate denominators.
		if (myBullet||doShadow) {
			if (newWaveCount==0) {
				this.newWaves=nw;
			} else {
				// New waves go on the head, so each list runs from newest to oldest through
				// previous.
				nw.previous = this.newWaves;
				this.newWaves=nw;
			}
			newWaveCount++;
		} else {
			oldCount++;
			newCount++;
			if (waveCount==0) {
				this.oldWaves=nw;
			} else {
				nw.previous = this.oldWaves;
				this.oldWaves=nw;
			}
			waveCount++;
		}
	}
	
	/**
	 * Adds only the newest hit wave to every cached TargetStats, with no age weight; calling again
	 * before another hit wave arrives adds the same wave again.
	 */
	public void refresh() {
		if (!(enabled)) return;
		Iterator it=this.statsByTarget.values().iterator();
		while(it.hasNext()) {
			TargetStats t=(TargetStats)it.next();
			t.updateBuckets(true);
		}
	}
	
	public double getDanger(EnemyWave ew, double guessFactor) {
		TargetStats t=null;
		if (!this.statsByTarget.containsKey(ew)) {
			t=new TargetStats(ew);
			this.statsByTarget.put(ew, t);
		} else t=(TargetStats)this.statsByTarget.get(ew);
		// Before any hit data the danger falls off with the guess factor: 1 at 0, 0.25 at ±1.
		if (this.newWaves==null||this.enemy.bulletHitCount==0) {
			return 1.0/Geometry.sqr(Math.abs(guessFactor)+1);	
		}
		else
			if (!this.flatMode)
			return t.getLeftDanger(guessFactor);
			else
				return t.getDangerMix(guessFactor);
	}
	
	public void recordHit(EnemyWave ew, double guessFactor, double dist, double speed) {
		if (dist>0) {
			// Equal to 0.059 × speed × dist / 18; speed 14 and dist 400 give about 18.4.
			double hitWeight = 0.059/(18.0/speed/dist);
			this.totalHits+=hitWeight;
			this.oldSum+=hitWeight;
		}
		TargetStats t;
		if (!this.statsByTarget.containsKey(ew)) {
			 t=new TargetStats(ew);
			 this.statsByTarget.put(ew, t);
		} else t = (TargetStats)this.statsByTarget.get(ew);
		// These read the visit arrays, which stay empty unless updateNearest has run; when both
		// are 0 confidence does not move.
		double left=t.getLeftWeight(guessFactor);
		double right=t.getRightWeight(guessFactor);
		// Moves confidence a fifth of the way to 1 or to 0; from 0.5 one step gives 0.6 or 0.4.
		if (left<right) this.confidence+=(1-this.confidence)/5.0;
		else
			if (left>right) this.confidence+=(0-this.confidence)/5.0;
	}

	public void onRoundEnd() {
		// Stats are dropped and rebuilt on next use, since their age weights depend on the time
		// they were built.
		this.statsByTarget.clear();
		this.timeOffset+=robot.getTime();
		// A round with no waves leaves hitRate as it is.
		if (robot.getRoundNum()==0) this.hitRate=(this.oldCount==0)?0:this.totalHits/this.oldCount;
		else if (this.newCount>0) {
			this.hitRate*=.8;
			this.hitRate+=.2*this.oldSum/this.newCount;
		}
		this.oldSum=0;
		this.newCount=0;
		this.updateFlags();
		//  prune our list of old waves
		if (waveCount>maxWaves) {
			Wave n=this.oldWaves;
			// Walks to the maxWaves-th newest wave and cuts every older one off the list.
			for(int i=1;i<maxWaves;i++) n=n.previous;
			n.previous=null;
			waveCount=maxWaves;
		}
		if (newWaveCount>maxNewWaves) {
			Wave n=this.newWaves;
			for(int i=1;i<maxNewWaves;i++) n=n.previous;
			n.previous=null;
			newWaveCount=maxNewWaves;
		}
		this.onTick();
	}
	
	public void updateFlags() {
		if (this.enemy.bulletHitCount==0)	{
			this.flatMode = false;
			this.enabled = true;
		} else {
			// Between 0.05 and 0.065 both flags are false; above 0.065 flatMode is set but refresh
			// stops doing anything.
			this.flatMode=this.hitRate>.065;
			enabled = (this.hitRate<.05);
		}							
	}
	
	public void onTick() {
	}
	
	/**
	 * The Weights arrays come from old waves (visits) and the Hits arrays from new waves (hits);
	 * left uses the long window and right the short one.
	 */
	public class TargetStats {
		EnemyWave target;
		double maxEscapeAngle,botWidthAngle;
		double distanceNorm,hitNorm,smoothing;
		long startTime,window;
		int bucketCount,bucketLen;
		double leftWeights[];
		double rightWeights[];
		double leftHits[];
		double rightHits[];
		double leftTotal=0;
		double rightTotal=0;
		double leftHitTotal=0;
		double rightHitTotal=0;
		
		public TargetStats(EnemyWave t) {
			// Ages below are measured from this moment, in the same offset time as the waves.
			this.startTime=timeOffset+robot.getTime();
			this.window=longWindow;
			this.target=t;
			// Needs waveSpeed of at least 8, or asin yields NaN. With waveSpeed 14, width 36 and
			// startDistance 400: maxEscapeAngle is about 0.608, botWidthAngle 0.09, bucketCount 21
			// and bucketLen 43. bucketCount stops at 74, so bucketLen stays within the 150-entry
			// kernel.
			this.maxEscapeAngle=Math.asin(8.0/target.waveSpeed);
			this.botWidthAngle=robot.getWidth()/target.startDistance;
			bucketCount=(int)Math.min((weights.length-1)/2,Math.ceil(3.0*this.maxEscapeAngle/this.botWidthAngle));
			bucketLen=bucketCount*2+1;
			this.leftWeights=new double[bucketLen];
			this.leftHits=new double[bucketLen];
			this.rightWeights=new double[bucketLen];
			this.rightHits=new double[bucketLen];
			this.distanceNorm=100;
			this.hitNorm=100;
			// Takes the confidence value at build time; later changes to confidence do not reach
			// this instance.
			this.smoothing=WaveGun.this.confidence;
			this.updateBuckets(false);
			// Visit sums are built here only in flatMode; otherwise leftTotal stays 0,
			// getDangerMix falls back and getLeftWeight and getRightWeight return 0.
			if (WaveGun.this.flatMode) this.updateNearest();
		}
		
		public void updateBuckets(boolean recent) {
			if (recent) {
				if (newWaves==null) return;
				Wave n=newWaves;
				// tvalue is 1 plus the squared, scaled gaps between the wave's features and the
				// target's; a flight-time gap of 0.5 ticks adds (0.5/50×100)² = 1, so the wave
				// counts 1/2.
				double tvalue=1.0+
				Geometry.sqr((n.flightTime-target.startDistance/target.waveSpeed)/50*this.hitNorm)+
						Geometry.sqr((n.offset-target.offset)/180.0*this.hitNorm)+
					Geometry.sqr((n.speed-target.speedMagnitude)/(8.0)*this.hitNorm)+
					Geometry.sqr((n.enemyHeading-target.absoluteHeading)/(100)*this.hitNorm)+
					Geometry.sqr((n.wallDistance-target.wallDistance)/(1000)*this.hitNorm);
				leftHits[toIndex(n.guessFactor,bucketLen)]+=1.0/tvalue;
				this.leftHitTotal+=1.0/tvalue;
				rightHits[toIndex(n.guessFactor,bucketLen)]+=1.0/tvalue;
				this.rightHitTotal+=1.0/tvalue;
				return;
			}
			// Resets the totals but not the bucket arrays, which start zeroed from the
			// constructor.
			this.leftHitTotal=0;
			this.rightHitTotal=0;
			Wave n=newWaves;
			while (n!=null) {
				// The list runs newest first, so the first wave outside the window ends the scan.
				if (this.startTime-n.time>=this.window) break;
				//  does this wave fit the profile?
				double tvalue=1.0+
					Geometry.sqr((n.flightTime-target.startDistance/target.waveSpeed)/50*this.hitNorm)+
							Geometry.sqr((n.offset-target.offset)/180.0*this.hitNorm)+
							Geometry.sqr((n.speed-target.speedMagnitude)/(8.0)*this.hitNorm)+
							Geometry.sqr((n.enemyHeading-target.absoluteHeading)/(100)*this.hitNorm)+
						Geometry.sqr((n.wallDistance-target.wallDistance)/(1000)*this.hitNorm);
				//  older waves count less, down to zero at the end of the window
				double w1=1.0-(double)(startTime-n.time)/window;
				// A wave 12500 ticks old in the 50000 window adds 0.75 of its similarity weight.
				leftHits[toIndex(n.guessFactor,bucketLen)]+=(1.0/tvalue)*w1;
				leftHitTotal+=(1.0/tvalue)*w1;
				// Waves under 2500 ticks old also feed the short-window sums; one 500 ticks old
				// counts 0.8.
				if (this.startTime-n.time<shortWindow) {
					w1=1.0-(double)(startTime-n.time)/shortWindow;
					rightHits[toIndex(n.guessFactor,bucketLen)]+=(1.0/tvalue)*w1;
					rightHitTotal+=(1.0/tvalue)*w1;
				}
				n=n.previous;
			}
		}
		
		public void updateNearest() {
			this.leftTotal=0;
			this.rightTotal=0;
			// Same scan as the full rebuild of hits, but over the old waves into the visit arrays,
			// with distanceNorm as the scale.
			Wave n=oldWaves;
			while (n!=null) {
				if (this.startTime-n.time>=this.window) break;
				double tvalue=1.0+
			Geometry.sqr((n.flightTime-target.startDistance/target.waveSpeed)/50*this.distanceNorm)+
					Geometry.sqr((n.offset-target.offset)/180.0*this.distanceNorm)+
					Geometry.sqr((n.speed-target.speedMagnitude)/(8.0)*this.distanceNorm)+
					Geometry.sqr((n.enemyHeading-target.absoluteHeading)/(100)*this.distanceNorm)+
					Geometry.sqr((n.wallDistance-target.wallDistance)/(1000)*this.distanceNorm);
				double w1=1.0-(double)(startTime-n.time)/window;
				leftWeights[toIndex(n.guessFactor,bucketLen)]+=(1.0/tvalue)*w1;
				leftTotal+=(1.0/tvalue)*w1;
				if (this.startTime-n.time<shortWindow) {
					w1=1.0-(double)(startTime-n.time)/shortWindow;
					rightWeights[toIndex(n.guessFactor,bucketLen)]+=(1.0/tvalue)*w1;
					rightTotal+=(1.0/tvalue)*w1;
				}
				n=n.previous;
			}
		}
			
		public double getLeftDanger(double n) {
			if (leftHitTotal==0) return 0;
			double w=0;
			// Kernel-smoothed share of hits near the bucket for n: if every hit sits in that
			// bucket it returns 1, if all sit one bucket away about 0.72.
			int target=toIndex(n,bucketLen);
			for(int a=0;a<bucketLen;a++) {
				int distance=((a>target)?a-target:target-a);
				w+=this.leftHits[a]*weights[distance];
			}
			return w/leftHitTotal;
		}
		
		public double getRightDanger(double n) {
			if (rightHitTotal==0) return 0;
			double w=0;
			int target=toIndex(n,bucketLen);
			for(int a=0;a<bucketLen;a++) {
				int distance=((a>target)?a-target:target-a);
				w+=this.rightHits[a]*weights[distance];
			}
			return w/rightHitTotal;
		}
		
		public double getLeftWeight(double n) {
			if (leftTotal==0) return 0;
			double w=0;
			int target=toIndex(n,bucketLen);
			for(int a=0;a<bucketLen;a++) {
				int distance=((a>target)?a-target:target-a);
				w+=this.leftWeights[a]*weights[distance];
			}
			return w/leftTotal;
		}
		
		public double getRightWeight(double n) {
			if (rightTotal==0) return 0;
			double w=0;
			int target=toIndex(n,bucketLen);
			for(int a=0;a<bucketLen;a++) {
				int distance=((a>target)?a-target:target-a);
				w+=this.rightWeights[a]*weights[distance];
			}
			return w/rightTotal;
		}
		
		public double peakLeft(double n) {
			int peak=0;
			for(int a=1;a<bucketLen;a++)
				if (this.leftWeights[a]>this.leftWeights[peak])
					peak=a;
			int target=toIndex(n,bucketLen);
			// Ratio of the bucket for n to the fullest visit bucket, 1 at the peak.
			return this.leftWeights[target]/this.leftWeights[peak];
		}
		
		public double peakRight(double n) {
			int peak=0;
			for(int a=1;a<bucketLen;a++)
				if (rightWeights[a]>rightWeights[peak])
					peak=a;
			int target=toIndex(n,bucketLen);
			return this.rightWeights[target]/this.rightWeights[peak];
		}
			
		/**
		 * Blends long-window and short-window sums by smoothing; each half adds two normalised
		 * shares, so each lies in [0,2]. An empty total adds 0.
		 */
		public double getDangerMix(double n) {
			// Without long-window visit sums the blend is skipped in favour of the hit-only
			// long-window danger.
			if (leftTotal==0) return this.getLeftDanger(n);
			double w1=0;
			double w2=0;
			double w3=0;
			double w4=0;
			int target=toIndex(n,bucketLen);
			for(int a=0;a<bucketLen;a++) {
				int distance=((a>target)?a-target:target-a);
				w1+=this.leftWeights[a]*weights[distance];
				w3+=this.leftHits[a]*weights[distance];
				w2+=this.rightWeights[a]*weights[distance];
				w4+=this.rightHits[a]*weights[distance];
			}
			return (1-smoothing)*(w1/leftTotal+((leftHitTotal==0)?0:(w3/leftHitTotal)))+
				smoothing*(((rightTotal==0)?0:(w2/rightTotal))+((rightHitTotal==0)?0:(w4/rightHitTotal)));
		}
		
		/**
		 * One half of getDangerMix: an empty total contributes 0.
		 */
		public double getLeftTotal(double n) {
			double w1=0;
			double w3=0;
			int target=toIndex(n,bucketLen);
			for(int a=0;a<bucketLen;a++) {
				int distance=((a>target)?a-target:target-a);
				w1+=this.leftWeights[a]*weights[distance];
				w3+=this.leftHits[a]*weights[distance];
			}
			return ((leftTotal==0)?0:(w1/leftTotal))+((leftHitTotal==0)?0:(w3/leftHitTotal));
		}
		
		/**
		 * The smoothing-weighted other half of getDangerMix, with the same zero rules.
		 */
		public double getRightTotal(double n) {
			double w2=0;
			double w4=0;
			int target=toIndex(n,bucketLen);
			for(int a=0;a<bucketLen;a++) {
				int distance=((a>target)?a-target:target-a);
				w2+=this.rightWeights[a]*weights[distance];
				w4+=this.rightHits[a]*weights[distance];
			}
			return ((rightTotal==0)?0:(w2/rightTotal))+((rightHitTotal==0)?0:(w4/rightHitTotal));
		}
	}
	
	public class Wave {
		/**
		 * Includes timeOffset, so it is comparable across rounds.
		 */
		public long time;
		public double flightTime,speed;
		public double myX,myY;
		public double enemyHeading;
		public double direction,wallDistance;
		/**
		 * offset is stored as its absolute value; guessFactor picks the bucket.
		 */
		public double offset,guessFactor;
		public Wave previous;		//  next older wave in the list
		public Wave(long time, double flightTime, double speed, double myX, double myY,
				double enemyHeading, double direction, double wallDistance, double offset, double guessFactor) {
			this.time=time;
			this.flightTime=flightTime;
			this.speed=speed;
			this.myX=myX;
			this.myY=myY;
			this.enemyHeading=enemyHeading;
			this.direction=direction;
			this.wallDistance=wallDistance;
			this.offset=offset;
			this.guessFactor=guessFactor;
		}
	}
	
	//  maps a value in [-1, 1] to a bucket index
	private int toIndex(double n, int buckets) {
		// Example with 43 buckets: n=0 gives round(22)-1 = 21, the middle; n=-1 gives 0; n=1 gives
		// 43, clamped to 42.
		return Math.max(0,Math.min(buckets-1,(int)Math.round(((n+1)/2.0*buckets+.5))-1));
	}

}
