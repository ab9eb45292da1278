#!/usr/bin/env bash
# Builds the robot and runs one battle in Robocode 1.9.4.7, headless, then prints the results table.
#   ./battle.sh [file.battle]            default: battles/sample.battle
#   WINDOW=1 ./battle.sh [file.battle]   shows the battle in Robocode's window instead
set -euo pipefail
cd "$(dirname "$0")"
battle=$(realpath "${1:-battles/sample.battle}")
mvn -q -B -DskipTests package
cd target
opens="--add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens=java.base/java.lang.reflect=ALL-UNNAMED"
if [ -n "${WINDOW:-}" ]; then
  view="--add-opens=java.desktop/javax.swing.text=ALL-UNNAMED --add-opens=java.desktop/sun.awt=ALL-UNNAMED"
else
  view="-Djava.awt.headless=true"
  headless="-nodisplay -nosound"
fi
rm -f results.txt
java -cp "$(cat engine.classpath)" -DROBOTPATH=robots -Djava.security.manager=allow $opens $view \
  robocode.Robocode -battle "$battle" ${headless:-} -results results.txt
cat results.txt
