#!/bin/sh
# Installs what the build and the tests need, sets up the database and starts the notification stand-in (as root).
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update && apt-get install -y aapt android-framework-res mariadb-server
fi
if ! mariadb -uroot -e "SELECT 1" >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --user=mysql
    for i in $(seq 30); do mariadb -uroot -e "SELECT 1" >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot <<SQL
CREATE DATABASE IF NOT EXISTS obituario;
CREATE USER IF NOT EXISTS 'obituario'@'%' IDENTIFIED BY 'obituario';
GRANT ALL ON obituario.* TO 'obituario'@'%';
USE obituario;
SOURCE src/main/sql/ObituarioOnLine.sql;
SQL
if ! pgrep -f stubs/fcm_server.py >/dev/null; then
    nohup python3 stubs/fcm_server.py >>/tmp/fcm-standin.log 2>&1 &
    sleep 1
fi
