#!/usr/bin/env bash
# Starts the local stand-ins the service needs, each only when it is not already answering:
#   MariaDB 127.0.0.1:3306 (db terminal_command, user terminal/terminal), Redis 127.0.0.1:6379,
#   Elasticsearch 7.17.29 127.0.0.1:9200 (stubs/elasticsearch), device gateway 127.0.0.1:18080
#   (stubs/DeviceGateway.java). Then waits until all answer; exits non-zero on timeout.
# Safe to run again: services already answering are left alone. Works from any directory.
set -euo pipefail

STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(dirname "$STUBS")"
cd "$ROOT"

LOGS="$STUBS/target"            # ignored by the root .gitignore (target/)
ES_DIR="$STUBS/elasticsearch"
ES_TARGET="$ES_DIR/target"
mkdir -p "$LOGS" "$ES_TARGET"

mkdir -p /home/aiot/deploy/dmp-server/dmp-server/config/keystore   # DMP server keystore folder
mkdir -p /tmp/terminal-command/oss                                # oss_folder setting

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
http_ok() { [ "$(curl -s -o /dev/null -w '%{http_code}' --max-time 5 "$1" || true)" = 200 ]; }

# wait_for NAME SECONDS COMMAND... : retry COMMAND once a second, fail loudly on timeout
wait_for() {
  local name="$1" secs="$2"; shift 2
  local i
  for ((i = 0; i < secs; i++)); do
    if "$@"; then return 0; fi
    sleep 1
  done
  echo "start.sh: $name did not answer within ${secs}s (logs in $LOGS, $ES_TARGET/es.log)" >&2
  exit 1
}

# --- MariaDB -----------------------------------------------------------------------------
if port_open 3306; then
  mariadb_state="already running"
else
  mariadb_state="started"
  if ! service mariadb start > "$LOGS/mariadb-service.log" 2>&1; then
    nohup setsid mysqld_safe > "$LOGS/mariadb.log" 2>&1 < /dev/null &
  fi
fi

# --- Redis -------------------------------------------------------------------------------
if port_open 6379; then
  redis_state="already running"
else
  redis_state="started"
  # --save '': no dump.rdb snapshots (redis would otherwise write them into the cwd)
  redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save '' > "$LOGS/redis.log" 2>&1
fi

# --- Elasticsearch -----------------------------------------------------------------------
es_ready() { http_ok http://127.0.0.1:9200/es_terminal_event && http_ok http://127.0.0.1:9200/es_terminal_event_data_parse; }
ES_JAR="$ES_TARGET/es-launcher-1.0.0.jar"
if port_open 9200; then
  es_state="already running"
else
  es_state="started"
  if [ ! -f "$ES_JAR" ] || [ ! -f "$ES_TARGET/classpath.txt" ] \
     || [ "$ES_DIR/pom.xml" -nt "$ES_JAR" ] || [ "$ES_DIR/src/main/java/EsLauncher.java" -nt "$ES_JAR" ]; then
    if ! mvn -B -q -f "$ES_DIR/pom.xml" package dependency:build-classpath \
         -Dmdep.outputFile="$ES_TARGET/classpath.txt" > "$LOGS/es-build.log" 2>&1; then
      cat "$LOGS/es-build.log" >&2
      echo "start.sh: building $ES_DIR failed" >&2
      exit 1
    fi
  fi
  nohup setsid java -Xms512m -Xmx1g -cp "$ES_JAR:$(cat "$ES_TARGET/classpath.txt")" \
    EsLauncher "$ES_TARGET/es-home" > "$ES_TARGET/es.log" 2>&1 < /dev/null &
fi

# --- Device gateway stand-in -------------------------------------------------------------
if port_open 18080; then
  gateway_state="already running"
else
  gateway_state="started"
  if [ ! -f "$STUBS/DeviceGateway.java" ]; then
    echo "start.sh: $STUBS/DeviceGateway.java is missing and nothing answers on 18080" >&2
    exit 1
  fi
  nohup setsid java "$STUBS/DeviceGateway.java" > "$LOGS/device-gateway.log" 2>&1 < /dev/null &
fi

# --- Wait until everything answers ---------------------------------------------------------
wait_for mariadb 60 port_open 3306
MYSQL="$(command -v mariadb || command -v mysql)"
"$MYSQL" -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS terminal_command CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'terminal'@'localhost' IDENTIFIED BY 'terminal';
CREATE USER IF NOT EXISTS 'terminal'@'127.0.0.1' IDENTIFIED BY 'terminal';
GRANT ALL PRIVILEGES ON terminal_command.* TO 'terminal'@'localhost';
GRANT ALL PRIVILEGES ON terminal_command.* TO 'terminal'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "mariadb:        $mariadb_state on 127.0.0.1:3306 (db terminal_command, user terminal)"

wait_for redis 30 port_open 6379
echo "redis:          $redis_state on 127.0.0.1:6379"

wait_for elasticsearch 180 es_ready
echo "elasticsearch:  $es_state on 127.0.0.1:9200 (log $ES_TARGET/es.log)"

wait_for device-gateway 60 http_ok http://127.0.0.1:18080/health
echo "device-gateway: $gateway_state on 127.0.0.1:18080"
