#!/usr/bin/env bash
# Prepares MariaDB for xstore and test.driver: installs and starts the server
# when needed, creates fresh databases metadata, test1 and test2 and the user
# of the DataSources, loads the metadata schema, builds the project and loads
# the schema and metadata that MetadataBuilder writes from the sample spec.
# Safe to run again: afterwards the databases are fresh.
set -euo pipefail
cd "$(dirname "$0")"

if ! dpkg -s mariadb-server >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb -e "select 1" >/dev/null 2>&1; then
  service mariadb start
fi

mariadb <<'SQL'
drop database if exists metadata;
drop database if exists test1;
drop database if exists test2;
create database metadata;
create database test1;
create database test2;
create user if not exists 'xstore'@'localhost' identified by 'xstore';
grant all on metadata.* to 'xstore'@'localhost';
grant all on test1.* to 'xstore'@'localhost';
grant all on test2.* to 'xstore'@'localhost';
SQL
mariadb metadata < src/main/resources/sql/metadata.sql

mvn -B -q compile
mvn -B -q exec:java -Dexec.mainClass=com.lornerex.xstore.tools.MetadataBuilder \
  -Dexec.args="-input src/main/resources/sample.spec -output target/sample.sql" > target/metadata-builder.log
mariadb < target/sample.sql
echo "setup: databases metadata, test1 and test2 are ready"
