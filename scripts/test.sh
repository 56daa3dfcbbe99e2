#!/usr/bin/env bash
# Builds the project and runs all its tests against real PostgreSQL and
# MariaDB servers, with the Swing classes on a virtual X display.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup-db.sh
xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B test "$@"
