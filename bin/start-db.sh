#!/usr/bin/env bash
# Makes the MariaDB server ready for Governor: installs it when missing, starts it on localhost:3306,
# creates the database and account that WEB-INF/valbetor/proxool-config.xml names and applies the
# Oracle-dictionary stand-in views. Running it again does no harm.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mysqld_safe --user=mysql --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
	for i in $(seq 1 60); do
		mariadb-admin ping >/dev/null 2>&1 && break
		sleep 1
	done
	mariadb-admin ping
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS governor CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'governor'@'localhost' IDENTIFIED BY 'governor';
CREATE USER IF NOT EXISTS 'governor'@'127.0.0.1' IDENTIFIED BY 'governor';
GRANT ALL ON governor.* TO 'governor'@'localhost';
GRANT ALL ON governor.* TO 'governor'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
mariadb -uroot governor < stubs/oracle-dictionary.sql
echo "MariaDB ready: database governor on localhost:3306"
