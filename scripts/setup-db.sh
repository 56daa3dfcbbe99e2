#!/usr/bin/env bash
# Installs (Debian packages) and starts PostgreSQL, MariaDB and Xvfb when they
# are missing, then creates the test databases, the user and the schema.
# The database names, user and password match config.ini.
set -euo pipefail
cd "$(dirname "$0")/.."

need=()
command -v pg_ctlcluster >/dev/null || need+=(postgresql)
command -v mariadb >/dev/null || need+=(mariadb-server)
command -v xvfb-run >/dev/null || need+=(xvfb xauth)
if [ ${#need[@]} -gt 0 ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq
	apt-get install -y -qq "${need[@]}" >/dev/null
fi

pgver=$(ls /etc/postgresql | sort -n | tail -1)
pg_ctlcluster "$pgver" main start 2>/dev/null || true
service mariadb start >/dev/null 2>&1 || true
for i in $(seq 1 30); do
	su postgres -c "psql -qtAc 'select 1'" >/dev/null 2>&1 && mariadb -e 'select 1' >/dev/null 2>&1 && break
	sleep 1
done

su postgres -c "psql -qtAc \"select 1 from pg_roles where rolname='dcs'\"" | grep -q 1 \
	|| su postgres -c "psql -qc \"create user dcs with password 'dcs'\""
su postgres -c "psql -qtAc \"select 1 from pg_database where datname='dcstest'\"" | grep -q 1 \
	|| su postgres -c "psql -qc 'create database dcstest owner dcs'"
for f in src/main/resources/sql/postgres.sql src/main/resources/sql/*-postgres.sql; do
	PGOPTIONS=--client-min-messages=warning \
	PGPASSWORD=dcs psql -q -h 127.0.0.1 -U dcs dcstest -f "$f"
done

mariadb -e "create database if not exists dcstest; create user if not exists 'dcs'@'127.0.0.1' identified by 'dcs'; create user if not exists 'dcs'@'localhost' identified by 'dcs'; grant all on dcstest.* to 'dcs'@'127.0.0.1'; grant all on dcstest.* to 'dcs'@'localhost';"
for f in src/main/resources/sql/mysql.sql src/main/resources/sql/*-mysql.sql; do
	mariadb -h 127.0.0.1 -u dcs -pdcs dcstest < "$f"
done

# Printing (report tests): CUPS with its PDF printer "PDF" as the default
# queue; cups-pdf writes each job to ~/PDF as job_<id>-<title>.pdf.
if ! command -v lpr >/dev/null || [ ! -x /usr/lib/cups/backend/cups-pdf ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq
	apt-get install -y -qq --no-install-recommends cups cups-bsd printer-driver-cups-pdf >/dev/null
fi
sed -i 's/^#\?Label .*/Label 1/' /etc/cups/cups-pdf.conf
service cups start >/dev/null 2>&1 || true
for i in $(seq 1 30); do
	lpstat -r 2>/dev/null | grep -q "is running" && break
	sleep 1
done
lpstat -p PDF >/dev/null 2>&1 || lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_noopt.ppd 2>/dev/null
lpadmin -d PDF
