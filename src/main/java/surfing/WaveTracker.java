/*
 * Records each report of a tracked robot as a snapshot of position, direction of travel and tick
 * in a doubly linked list. It also files each snapshot in a kd-tree under a nine-value feature
 * vector: speed, recent advance along the heading, wall distances ahead, behind and to both sides,
 * and a value from the enemy state. onEnemyScan turns a scan into an absolute position, broadcasts
 * it to teammates and passes it to addWave, which keeps a relative clock in baseTime and
 * lastElapsed and leaves the latest vector in features. getDangerTable passes that vector to
 * tree.a. For each snapshot in the returned entries, calcHitAngle replays the movement recorded
 * after it, moved and rotated onto the newest snapshot, until a wave of bulletPower fired from the
 * given point would reach it. selectRoundWaves must run before getRoundHead, getRoundTail or
 * another tracker's copyWavesFrom reads this tracker.
 */
package surfing;

import ags.utils.KdTree;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

public class WaveTracker {
    private final TeamRobot robot;

    /**
     * Largest number of snapshots reset keeps in the list; older ones are cut from the front.
     */
    private static final int MAX_WAVE_AGE = 30 * 8000;
    private final int NEIGHBOR_COUNT = 50;
    /**
     * How many of the newest samples wait in the queue before entering the tree.
     */
    private final int MAX_SAMPLES = 10;
    private final double BULLET_SPEED = 25;
    private final boolean useWeights = true;
    private final double MAX_ESCAPE_DISTANCE = 300;
    private static final int FEATURE_COUNT = 9;

    /**
     * Vector of the latest addWave call; getDangerTable queries with it, so a table always
     * reflects the most recent report.
     */
    private double features[] = new double[FEATURE_COUNT];

    private KdTree.SqrElucid tree = new KdTree.SqrElucid(FEATURE_COUNT, MAX_WAVE_AGE);
    private Queue samples = new LinkedList();
    private final int MAX_CANDIDATES = 10;

    /**
     * Ends of the list, oldest and newest; lastWave is the reference frame and clock origin for
     * calcHitAngle.
     */
    private Snapshot firstWave;
    private Snapshot lastWave;

    /**
     * Set only by selectRoundWaves.
     */
    private Snapshot roundHead;
    private Snapshot roundTail;
    private int waveCount = 0;
    private double lastVelocity = 1.0;
    /**
     * Tick the relative snapshot times count from; addWave moves it on a restart and reset sets it
     * to 0.
     */
    private long baseTime = 0;

    private long lastElapsed = 0;

    /**
     * Power of the bullet calcHitAngle replays against; 3.0 gives a speed of 11 per tick.
     */
    double bulletPower = 3.0;

    private final double fieldWidth;
    private final double fieldHeight;

    /**
     * Outputs of the most recent calcHitAngle call, read by getDangerTable.
     */
    private double escapeAngle = 0.0;
    private double hitDistance = 0.0;

    public WaveTracker(TeamRobot bot, String name) {
        robot = bot;

        fieldWidth = robot.getBattleFieldWidth();
        fieldHeight = robot.getBattleFieldHeight();
    }

    public long getWaveCount() {
        return waveCount;
    }

    /**
     * Finds the run of snapshots from the current round at the end of the list by walking back
     * from the newest. Both ends stay null when the list is empty or its newest snapshot belongs
     * to another round. Copies made by copyWavesFrom have round 0, so they join such a run only in
     * round 0.
     */
    public void selectRoundWaves() {
        roundHead = null;
        roundTail = null;

        if(lastWave == null) {
            return;
        }

        int roundNum = robot.getRoundNum();

        if(lastWave.round != roundNum) {
            return;
        }

        roundHead = lastWave;
        roundTail = lastWave;
        while(roundHead.prev != null && roundHead.prev.round == roundNum) {
            roundHead = roundHead.prev;
        }
    }

    public Snapshot getRoundHead() {
        return roundHead;
    }

    public Snapshot getRoundTail() {
        return roundTail;
    }

    /**
     * Appends copies of the other tracker's selected run, head to tail, so other.selectRoundWaves
     * must run first. Copies keep position, angle and a time on the other tracker's clock, but not
     * round. They enter neither the sample queue nor the tree, and the last copy becomes lastWave.
     */
    public void copyWavesFrom(WaveTracker other) {
        Snapshot wave = other.getRoundHead();
        Snapshot tail = other.getRoundTail();

        if(wave == null) {
            return;
        }

        while(wave != null) {
            Snapshot temp = new Snapshot(wave.x, wave.y, wave.angle, wave.time);
            waveCount++;

            if (lastWave == null) {
                lastWave = temp;
                firstWave = lastWave;
            }
            else {
                lastWave.next = temp;
                temp.prev = lastWave;
                lastWave = temp;
            }

            // Stopping at the tail leaves out snapshots the other tracker added after its
            // selection.
            if(wave == tail) {
                wave = null;
            }
            else {
                wave = wave.next;
            }
        }
    }

    /**
     * Restarts the relative clock and drops the pending samples, which therefore never enter the
     * tree. The list itself is kept, trimmed from the front to MAX_WAVE_AGE snapshots.
     */
    public void reset() {
        baseTime = 0;
        lastElapsed = 0;
        samples.clear();

        if(waveCount == 0)
            return;

        while(waveCount > MAX_WAVE_AGE) {
            firstWave = firstWave.next;
            --waveCount;
        }

        // Cuts the link to the dropped part so the first snapshot has no predecessor.
        firstWave.prev = null;
    }

    public void onEnemyScan(ScannedRobotEvent e, EnemyState enemy) {
        double enemyDistance = e.getDistance();
        double enemyVelocity = e.getVelocity();
        double myHeading = robot.getHeading();
        // Scan bearings are relative to our heading; adding it gives a compass angle, and with 0
        // pointing up, x uses sine and y cosine.
        double enemyBearing = myHeading + e.getBearing();
        double myX = robot.getX();
        double myY = robot.getY();
        double enemyX = myX + enemyDistance * Geometry.sin(enemyBearing);
        double enemyY = myY + enemyDistance * Geometry.cos(enemyBearing);
        long time = e.getTime();
        double heading = e.getHeading();

        EnemyReport report = new EnemyReport(e.getName(), time, e.getEnergy(), enemyX, enemyY, heading, enemyVelocity, robot.getRoundNum());

        // A failed broadcast is only printed; the report is still recorded below.
        try {
            robot.broadcastMessage(report);
        } catch (IOException ex) {
            robot.out.println("error sending message");
        }

        addWave(report, enemy, false);
    }

    public void addWave(EnemyReport report, EnemyState enemy, boolean onlyCalcAnglesIfUpdated) {
        long elapsed = report.timestamp - baseTime;

        // Restart relative time on a gap over 20 ticks or when time runs backwards. For example,
        // baseTime 100, lastElapsed 5 and timestamp 130 give a gap of 25, so baseTime becomes 130
        // and elapsed 0. Snapshot times can therefore repeat or fall, and the replay loops stop
        // where time does not increase. The report that restarts the time is kept.
        if(elapsed - lastElapsed > 20 || elapsed < lastElapsed) {
            baseTime = report.timestamp;
            elapsed = 0;
            lastElapsed = -1;
        }

        // With the flag set, a report at or before the last recorded tick is dropped before
        // anything is stored. After a restart lastElapsed is -1, so the report at elapsed 0
        // passes.
        if(onlyCalcAnglesIfUpdated == true && elapsed <= lastElapsed) {
            return;
        }

        double velocity = report.velocity;
        double x = report.x;
        double angle = report.heading;
        double y = report.y;

        // A zero velocity keeps the previous sign, so a stopped robot keeps its last direction of
        // travel; the initial 1.0 counts as forward.
        lastVelocity = velocity != 0.0 ? velocity : lastVelocity;
        // when moving backwards, use the direction of travel instead of the heading
        double startAngle = lastVelocity < 0.0 ? (angle + 180.0) % 360.0 : angle;
        Snapshot cur = new Snapshot(x, y, startAngle, elapsed);
        cur.round = report.round;

        double centerX = fieldWidth / 2.0;
        double centerY = fieldHeight / 2.0;

        // direction the enemy circles around the field centre
        double relAngle = Geometry.normalRelativeAngle(startAngle - Geometry.absoluteBearing(centerX, centerY, x, y)) > 0.0 ? 1 : -1;

        // distance to the walls ahead, capped at 300
        double theta = startAngle;

        double wall1Y;
        // A heading exactly along an axis never meets the walls parallel to it, so that distance
        // is infinite. For example, on an 800 by 600 field at (100, 200) with heading 0, wall1Y is
        // 600 - 200 = 400, wall1X is infinite, and wall1 is capped to 300, giving a feature of
        // 1.0.
        if(theta == 90.0 || theta == 270.0) {
            wall1Y = Double.POSITIVE_INFINITY;
        }
        else {
            if(theta < 90.0 || theta > 270) {
                wall1Y = (fieldHeight - y) / Geometry.cos(theta);
            }
            else {
                wall1Y = y / Geometry.cos(theta - 180.0);
            }
        }

        double wall1X;
        if (theta == 180.0 || theta == 0.0) {
            wall1X = Double.POSITIVE_INFINITY;
        }
        else if (theta < 180.0) {
            wall1X = (fieldWidth - x) / Geometry.cos(theta - 90.0);
        }
        else {
            wall1X = x / Geometry.cos(theta - 180.0 - 90.0);
        }

        // The cap keeps the wall features within 0..1.
        double wall1 = Math.min(Math.min(wall1Y, wall1X), MAX_ESCAPE_DISTANCE);

        // distance to the walls behind
        theta = (startAngle + 180.0) % 360.0;
        if(theta < 0.0)
            theta = 360 + theta;

        double wall2Y;
        if(theta == 90.0 || theta == 270.0) {
            wall2Y = Double.POSITIVE_INFINITY;
        }
        else {
            if(theta < 90.0 || theta > 270) {
                wall2Y = (fieldHeight - y) / Geometry.cos(theta);
            }
            else {
                wall2Y = y / Geometry.cos(theta - 180.0);
            }
        }

        double wall2X;
        if (theta == 180.0 || theta == 0.0) {
            wall2X = Double.POSITIVE_INFINITY;
        }
        else if(theta < 180.0){
            wall2X = (fieldWidth - x) / Geometry.cos(theta - 90.0);
        }
        else {
            wall2X = x / Geometry.cos(theta - 180.0 - 90.0);
        }

        double wall2 = Math.min(Math.min(wall2Y, wall2X), MAX_ESCAPE_DISTANCE);

        // distance to the walls on either side
        theta = (startAngle - 90.0 * relAngle) % 360.0;
        // Java's % keeps the dividend's sign: startAngle 30 with relAngle 1 gives -60 % 360 = -60,
        // which becomes 300.
        if(theta < 0.0)
            theta = 360 + theta;

        double wall3Y;
        if(theta == 90.0 || theta == 270.0) {
            wall3Y = Double.POSITIVE_INFINITY;
        }
        else {
            if(theta < 90.0 || theta > 270) {
                wall3Y = (fieldHeight - y) / Geometry.cos(theta);
            }
            else {
                wall3Y = y / Geometry.cos(theta - 180.0);
            }
        }

        double wall3X;
        if (theta == 180.0 || theta == 0.0) {
            wall3X = Double.POSITIVE_INFINITY;
        }
        else if(theta < 180.0){
            wall3X = (fieldWidth - x) / Geometry.cos(theta - 90.0);
        }
        else {
            wall3X = x / Geometry.cos(theta - 180.0 - 90.0);
        }

        double wall3 = Math.min(Math.min(wall3Y, wall3X), MAX_ESCAPE_DISTANCE);

        // The other side, turned 90 degrees the opposite way.
        theta = (startAngle + 90.0 * relAngle) % 360.0;
        if(theta < 0.0)
            theta = 360 + theta;

        double wall4Y;
        if(theta == 90.0 || theta == 270.0) {
            wall4Y = Double.POSITIVE_INFINITY;
        }
        else {
            if(theta < 90.0 || theta > 270) {
                wall4Y = (fieldHeight - y) / Geometry.cos(theta);
            }
            else {
                wall4Y = y / Geometry.cos(theta - 180.0);
            }
        }

        double wall4X;
        if (theta == 180.0 || theta == 0.0) {
            wall4X = Double.POSITIVE_INFINITY;
        }
        else if(theta < 180.0){
            wall4X = (fieldWidth - x) / Geometry.cos(theta - 90.0);
        }
        else {
            wall4X = x / Geometry.cos(theta - 180.0 - 90.0);
        }

        double wall4 = Math.min(Math.min(wall4Y, wall4X), MAX_ESCAPE_DISTANCE);

        if(waveCount == 0) {
            firstWave = cur;
            lastWave = cur;
        }
        else {
            lastWave.next = cur;
            cur.prev = lastWave;
            lastWave = cur;
        }
        waveCount++;

        double advance8 = 0;
        double advance16 = 0;
        double advance32 = 0;
        double advance64 = 0;
        double advance128 = 0;

        // Walks back from the newest snapshot. The first one at least 8 ticks older fills
        // advance8, and the walk then goes on to one at least 16 ticks older, then 32. Each value
        // is the straight-line displacement to the current position times cos(pi/2 - atan2(dy, dx)
        // - heading), which is the cosine of its compass bearing minus the current heading, then
        // scaled by diff over the span.
        if(waveCount > 1) {
            Snapshot wave = lastWave;
            elapsed = lastWave.time;

            long bucket = 0;
            long div = 8;
            long limit = 32;
            double angleToEnemy = 0;
            // displacement along the current heading over growing time spans
            while (wave.prev != null) {
                wave = wave.prev;

                // Also stops after a time restart, and once advance32 is set, because bucket then
                // reaches limit.
                if ((wave.time >= elapsed) || (bucket >= limit))
                    break;

                long diff = elapsed - wave.time;
                if (diff >= div) {
                    if (div == 8) {
                        angleToEnemy = Math.cos((Math.PI / 2) - Math.atan2(cur.y - wave.y, cur.x - wave.x) - Math.toRadians(cur.angle));
                        // Clamped to -36..64, then shifted and divided into 0..1. For example, 40
                        // units straight ahead over exactly 8 ticks gives (40 + 36) / 100 = 0.76.
                        advance8 = (Math.min(64, Math.max(-36, Math.sqrt((square(wave.x - cur.x) + square(wave.y - cur.y))) * diff / 8.0 * angleToEnemy)) + 36) / 100.0;

                        bucket = 8;
                        div = 16;
                    } else if (div == 16) {
                        // The same shape over 16 ticks: -100..128 mapped onto 0..1 by dividing by
                        // 228.
                        advance16 = (Math.min(128, Math.max(-100, Math.sqrt((square(wave.x - cur.x) + square(wave.y - cur.y))) * diff / 16.0 * Math.cos((Math.PI / 2) - Math.atan2(cur.y - wave.y, cur.x - wave.x) - Math.toRadians(cur.angle)))) + 100) / 228.0;

                        bucket = 16;
                        div = 32;
                    } else if (div == 32) {
                        advance32 = (Math.min(256, Math.max(-228, Math.sqrt((square(wave.x - cur.x) + square(wave.y - cur.y))) * diff / 32.0 * Math.cos((Math.PI / 2) - Math.atan2(cur.y - wave.y, cur.x - wave.x) - Math.toRadians(cur.angle)))) + 228) / 484.0;

                        bucket = 32;
                        div = 64;
                    } else if (div == 64) {
                        advance64 = (Math.min(512, Math.max(-484, Geometry.distance(wave.x, wave.y, cur.x, cur.y) * diff / 64.0 * Math.cos((Math.PI / 2) - Math.atan2(cur.y - wave.y, cur.x - wave.x) - Math.toRadians(cur.angle)))) + 484) / 996.0;

                        bucket = 64;
                        div = 128;
                    } else if (div == 128) {
                        advance128 = (Math.min(1024, Math.max(-996, Geometry.distance(wave.x, wave.y, cur.x, cur.y) * diff / 128.0 * Math.cos((Math.PI / 2) - Math.atan2(cur.y - wave.y, cur.x - wave.x) - Math.toRadians(cur.angle)))) + 996) / 2020.0;

                        bucket = 128;
                        div = 0;
                    }
                }
            }
        }

        int idx = 0;
        // Speed as a share of Robocode's top speed of 8, so 0..1.
        features[idx++] = Math.abs(velocity / 8);
        features[idx++] = advance8;
        features[idx++] = advance16;
        features[idx++] = advance32;
        features[idx++] = wall1 / MAX_ESCAPE_DISTANCE;
        features[idx++] = wall2 / MAX_ESCAPE_DISTANCE;
        features[idx++] = wall3 / MAX_ESCAPE_DISTANCE;
        features[idx++] = wall4 / MAX_ESCAPE_DISTANCE;
        // Maps an initialDistance of 100 to 0 and 900 to 1.
        features[idx++] = (enemy.initialDistance - 100) / 800.0;

        // features is overwritten on every call, so each sample keeps its own copy. The list node
        // goes in as the tree's value, which lets calcHitAngle follow its next links later.
        Sample sample = new Sample(cur, features.clone());
        samples.add(sample);

        // samples enter the tree only after a delay
        while(samples.size() > MAX_SAMPLES) {
            Sample s = (Sample)samples.poll();
            tree.a(s.features, s.snapshot);
        }

        // Kept so the next call can detect gaps, backward time and repeated reports.
        lastElapsed = elapsed;
    }

    /**
     * Returns up to MAX_CANDIDATES rows of {hit angle, escape angle, 1/hitDistance,
     * 1/hitDistance}, or an empty array before any report.
     */
    public double[][] getDangerTable(double enemyX, double enemyY) {
        // With no snapshot there is no reference frame for calcHitAngle.
        if(lastWave == null) {
            return new double[0][0];
        }

        List neighbors = tree.a(features.clone(), NEIGHBOR_COUNT, useWeights);

        int k = neighbors.size();

        Snapshot waves[] = new Snapshot[k];
        double weights[] = new double[k];
        
        // The arrays are filled from the end, so waves[0] holds the last entry of the list and the
        // loop below tries entries in reverse list order.
        int t = k;
        for(Iterator neighborIt = neighbors.iterator(); neighborIt.hasNext();) {
            KdTree.Entry e = (KdTree.Entry)neighborIt.next();
            --t;
            weights[t] = e.if_;
            waves[t] = (Snapshot)e.a;
        }

        double[][] table = new double[NEIGHBOR_COUNT][4];

        // Rows past count are never copied into the result, so these defaults never reach the
        // caller.
        for(int r = 0; r < k; ++r) {
            table[r][0] = 1000.0;
            table[r][1] = 0.0;
            table[r][2] = 0.0;
        }

        int count = 0;

        for(int idx = 0; idx < k && count < MAX_CANDIDATES; ++idx) {
            double hit = calcHitAngle(waves[idx], enemyX, enemyY);

            // calcHitAngle returns infinity for unusable paths, and those are skipped here.
            if(hit < 1000) {
                table[count][0] = hit;
                // escapeAngle and hitDistance are side effects of the calcHitAngle call just
                // made, so they must be read before the next call.
                table[count][1] = escapeAngle;
                table[count][2] = 1.0 / hitDistance;
                table[count][3] = 1.0 / hitDistance;
                ++count;
            }
        }
        // Trims the table to the rows actually filled; it has zero rows when every replay fails.
        double[][] result = new double[count][4];
        for(int n = 0; n < count; ++n) {
            for(int j = 0; j < 4; ++j) {
                result[n][j] = table[n][j];
            }
        }

        return result;
    }

    // Replays the recorded movement from w until a wave fired now would reach it;
    // returns the firing angle, or infinity if the path ends or leaves the field.
    private double calcHitAngle(Snapshot w, double nX, double nY) {
        // A failed replay leaves escapeAngle at 0, while hitDistance keeps its last value.
        escapeAngle = 0.0;

        Snapshot m = w;
        double lengthToEnemy = 0;
        double lastLengthToEnemy = 0;
        double angleToEnemy = 0;
        double enemyX;
        double enemyY;
        // Robocode bullet speed: power 3 gives 20 - 3 * 3.0 = 11 per tick.
        double speed = 20 - (3.0 * bulletPower);
        // Ticks between now and the newest snapshot, with both times counted from baseTime.
        long diff = robot.getTime() - baseTime - lastWave.time;

        lengthToEnemy = Geometry.distance(lastWave.x, lastWave.y, nX, nY);
        angleToEnemy = Geometry.absoluteBearing(lastWave.x, lastWave.y, nX, nY);

        // Rotation from the newest snapshot's direction to the matched one's. The firing point is
        // placed at the same distance from the matched snapshot, at the bearing rotated by it,
        // giving the replay's firing point enemyX, enemyY.
        double enemyDelta = m.angle - lastWave.angle;

        enemyX = m.x + (lengthToEnemy * Geometry.sin(angleToEnemy + enemyDelta));
        enemyY = m.y + (lengthToEnemy * Geometry.cos(angleToEnemy + enemyDelta));

        // The wave is fired now, diff ticks after the newest snapshot, so it starts diff - 1 ticks
        // behind. For example, diff 3 at speed 11 starts at -22 and reaches 0 after two replayed
        // ticks.
        double waveLength = -speed * (diff - 1);

        double lastWaveLength = 0.0;
        double lastEnemyLength = 0.0;

        double sqrtlastLengthToEnemy;
        double sqrtLengthToEnemy;
        do {
            m = m.next;
            // The path ends at the newest snapshot, or where a clock restart drops times below the
            // starting snapshot's.
            if (m == null || m.time < w.time) {
                return Double.POSITIVE_INFINITY;
            }

            lastWaveLength = waveLength;
            waveLength += speed * (m.time - m.prev.time);

            lastLengthToEnemy = lengthToEnemy;
            // Squared distance, compared with the squared wave radius so the loop needs no square
            // roots.
            lengthToEnemy = Geometry.distanceSq(enemyX, enemyY, m.x, m.y);
        } while (square(waveLength) < lengthToEnemy);

        sqrtlastLengthToEnemy = Math.sqrt(lastLengthToEnemy);
        sqrtLengthToEnemy = Math.sqrt(lengthToEnemy);

        double x = m.x;
        double y = m.y;

        // interpolate between the last two positions to the point the wave hits
        if ((m.prev != null && m.prev.time < m.time)) {
            double deltaDistance = sqrtLengthToEnemy - sqrtlastLengthToEnemy;
            // The wave radius and the distance are both taken as linear over the last step, so
            // offset is the fraction of the step at which they meet; outside 0..1 they do not
            // cross within it.
            double offset = (sqrtlastLengthToEnemy - lastWaveLength) / (waveLength - lastWaveLength - deltaDistance);
            if (offset < 0 || offset > 1)
                return Double.POSITIVE_INFINITY;

            x = m.prev.x + (x - m.prev.x) * offset;
            y = m.prev.y + (y - m.prev.y) * offset;

            // Distance at the crossing: the previous distance plus offset times the change.
            sqrtLengthToEnemy -= ((1 - offset) * deltaDistance);
        }

        angleToEnemy = Geometry.absoluteBearing(enemyX, enemyY, x, y);

        // Rotates back by enemyDelta and places the point around (nX, nY), giving the predicted
        // position in the present frame.
        x = nX + (sqrtLengthToEnemy * Geometry.sin(angleToEnemy - enemyDelta));
        y = nY + (sqrtLengthToEnemy * Geometry.cos(angleToEnemy - enemyDelta));

        // Predicted positions within 15 units of a wall are rejected.
        if(x < 15 || x > fieldWidth - 15 || y < 15 || y > fieldHeight - 15)
            return Double.POSITIVE_INFINITY;

        // For example, distance 250 gives 25 / 250 = 0.1 rad, about 5.73 degrees.
        escapeAngle = Math.toDegrees(25.0 / sqrtLengthToEnemy);
        hitDistance = sqrtLengthToEnemy;

        // Bearing from (nX, nY) to the predicted point, in the present frame.
        return angleToEnemy - enemyDelta;
    }

    private static final double square(double x) {
        return x * x;
    }

    /**
     * One list node: position, direction of travel, tick on the relative clock and round. Its
     * links are what calcHitAngle walks and what selectRoundWaves follows.
     */
    private final class Snapshot {
        public double x = 0.0;
        public double y = 0.0;
        public double angle = 0.0;
        public long time = 0;

        public Snapshot prev;
        public Snapshot next;
        public int round;

        public Snapshot(double xVal, double yVal, double angleVal, long timeVal) {
            x = xVal;
            y = yVal;
            angle = angleVal;
            time = timeVal;
        }
    }

    /**
     * Pairs a snapshot with its own copy of the feature vector while it waits in the queue.
     */
    private class Sample {
        public Snapshot snapshot;
        public double features[];

        private Sample(Snapshot snapshot, double[] features) {
            this.features = features;
            this.snapshot = snapshot;
        }
    }
}
