/*
 * Records one wave fired from an origin at a target: fire time, bullet power and the speed derived
 * from it, the target's position and motion at fire time, and how far the target could travel
 * ahead of or behind itself before reaching a wall. The constructor computes every derived value
 * once. The distance methods compare the radius of the wave front at a tick, (time - fireTime) *
 * waveSpeed, with a point's distance from the origin. guessFactorAt maps a point to a signed share
 * of the maximum escape angle, using the sign the constructor leaves in heading.
 */
package surfing;

import robocode.AdvancedRobot;

public class EnemyWave {
    public double originX;
    public double originY;
    public double power;
    public double waveSpeed;
    public double startDistance;
    public double fireX;
    public double fireY;
    public double heading;
    public double speedMagnitude;
    public double bearing;
    public double offset, advancingSpeed;
    public double wallDistance;
    public double wallDistanceReverse;
    public double lateralVelocity;
    public boolean hit = false;
    public boolean isPassed = false;

    public double enemyEnergy;
    public double enemyVelocity;
    public double absoluteHeading;

    public double reserved1, reserved2, reserved3, reserved4;
    public long fireTime;
    public boolean isShadowed = false;

    public double guessFactor = 0.0;

    public EnemyWave(AdvancedRobot robot, long time, double ox, double oy, double power, double fx, double fy,
      double targetHeading, double targetVelocity, double direction, double lateral,
      double energy, double velocity, double heading) {
        enemyEnergy = energy;
        enemyVelocity = velocity;
        absoluteHeading = heading;
        fireTime = time;
        originX = ox;
        originY = oy;
        this.power = power;
        fireX = fx;
        fireY = fy;
        // Robocode bullet speed: power 3 gives 20 - 9 = 11, which is how far the wave front's
        // radius grows per tick in the distance methods.
        waveSpeed = 20 - (3 * this.power);
        startDistance = Geometry.distance(fireX, fireY, originX, originY);
        bearing = Geometry.absoluteBearing(originX, originY, fireX, fireY);

        this.heading = targetHeading;
        // A negative direction means moving backwards, so use the direction of travel.
        if(direction < 0.0)
            this.heading += 180.0;
        // Keeps the heading below 360 after the flip, e.g. 270 + 180 = 450 becomes 90.
        this.heading %= 360.0;

        // distance to the walls ahead, capped at 400
        double distance = 0.0;

        // Heading 0 points up the field (y grows), so headings in 0..90 and 270..360 face the top
        // wall, and dividing the vertical gap by the cosine gives the length along the heading.
        // Near 90 or 270 the cosine is close to zero, the result is very large, and the min below
        // takes the side wall instead.
        if(this.heading <= 90.0 || this.heading >= 270.0) {
            distance = (robot.getBattleFieldHeight() - fireY) / Geometry.cos(this.heading);
        }
        else {
            distance = fireY / Geometry.cos(this.heading - 180.0);
        }

        double distance2 = 0.0;

        if(this.heading <= 180.0) {
            distance2 = (robot.getBattleFieldWidth() - fireX) / Geometry.cos(this.heading - 90.0);
        }
        else {
            distance2 = fireX / Geometry.cos(this.heading - 180.0 - 90.0);
        }

        wallDistance = Math.min(400, Math.min(distance, distance2));

        // distance to the walls behind
        distance = 0.0;

        // The same calculation for the reverse heading; where the reverse heading minus 180 is
        // needed, cos(heading) gives the same value modulo 360.
        if(((this.heading + 180.0) % 360) <= 90.0 || ((this.heading + 180.0) % 360) >= 270.0) {
            distance = (robot.getBattleFieldHeight() - fireY) / Geometry.cos(this.heading + 180.0);
        }
        else {
            distance = fireY / Geometry.cos(this.heading);
        }

        if(((this.heading + 180.0) % 360) <= 180.0) {
            distance2 = (robot.getBattleFieldWidth() - fireX) / Geometry.cos(((this.heading + 180.0) % 360) - 90.0);
        }
        else {
            distance2 = fireX / Geometry.cos(((this.heading + 180.0) % 360) - 180.0 - 90.0);
        }

        wallDistanceReverse = Math.min(400, Math.min(distance, distance2));

        // offset is the travel direction relative to the line from origin to target. After the
        // next line heading holds only its sign, -1 or 1.
        offset = Geometry.normalRelativeAngle(this.heading - Geometry.absoluteBearing(originX, originY, fireX, fireY));
        this.heading = offset < 0.0 ? -1 : 1;

        speedMagnitude = Math.abs(targetVelocity);
        // The cast drops the fraction, e.g. 7.9 becomes 7, and the absolute value drops whether
        // the target was closing or receding.
        advancingSpeed = (int) Math.abs(targetVelocity * Geometry.cos(targetHeading - Geometry.absoluteBearing(originX, originY, fireX, fireY)));
        lateralVelocity = lateral;
        offset = Math.abs(offset);
    }

    /**
     * Positive while the front has not yet reached the robot. For example, 10 ticks at speed 11
     * give a radius of 110, so a robot 300 from the origin returns 190.
     */
    public double distanceToWaveFront(AdvancedRobot robot) {
        double distance = (robot.getTime() - fireTime) * waveSpeed;
        return Geometry.distance(robot.getX(), robot.getY(), originX, originY) - distance;
    }

    /**
     * The bearing of (x, y) from the origin, measured from the bearing at fire time and clamped to
     * the maximum escape angle, as a share of that angle signed by the target's direction.
     */
    public double guessFactorAt(double x, double y) {
        double angle = Geometry.normalize(Geometry.absoluteBearing(originX, originY, x, y) - bearing);
        // For power 3 (speed 11) this is asin(8 / 11), about 46.7 degrees, so an angle of 20 with
        // heading 1 gives about 0.43.
        double maxEscape = Math.toDegrees(Math.asin(8 / waveSpeed));
        angle = Math.min(Math.max(angle, -maxEscape), maxEscape);
        return angle * heading / maxEscape;
    }

    /**
     * The same test as distanceToWaveFront, for any point and tick, so predicted positions can be
     * checked.
     */
    public double distanceToWaveFrontAt(double x, double y, long time) {
        double distance = (time - fireTime) * waveSpeed;
        return Geometry.distance(x, y, originX, originY) - distance;        
    }
}
