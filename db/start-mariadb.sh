#!/bin/sh
# Starts the MySQL server that DBHandler reaches (localhost:3306, root, YOUR_DB_PASSWORD, mybank)
# with Debian's MariaDB, and loads db/mybank.sql. Safe to run again while the server runs.
set -e
service mariadb start
mysql -e "ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('YOUR_DB_PASSWORD')"
mysql < "$(dirname "$0")/mybank.sql"
