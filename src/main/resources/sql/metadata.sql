-- The xstore metadata schema.  MetadataBuilder writes the rows of these tables;
-- PersistenceManager reads them with "select *", columns in this order.
create table xDatabases (
  dbID smallint not null primary key,
  name varchar(64) not null,
  url varchar(255) not null,
  style varchar(16) not null
);

create table xTables (
  tableID smallint not null primary key,
  name varchar(64) not null,
  type boolean not null
);

create table xDatabaseTables (
  dbID smallint not null,
  tableID smallint not null,
  primary key (dbID, tableID)
);

create table xColumns (
  tableID smallint not null,
  columnID smallint not null,
  name varchar(64) not null,
  type smallint not null,
  width bigint not null,
  xprecision smallint not null,
  primary key (tableID, columnID)
);

create table xClasses (
  classID smallint not null primary key,
  parent smallint not null,
  interface varchar(255) not null,
  implementation varchar(255) not null,
  proxy varchar(255) not null,
  tableName varchar(64),
  kdb varchar(64),
  kclass varchar(64),
  koid varchar(64)
);

create table xAttributes (
  classID smallint not null,
  attrID smallint not null,
  name varchar(64) not null,
  columnName varchar(64) not null,
  primary key (classID, attrID)
);

create table xAssociations (
  classID smallint not null,
  assocID smallint not null,
  name varchar(64) not null,
  dependant boolean not null,
  multiplicity boolean not null,
  tableName varchar(64) not null,
  sourceOID varchar(64),
  sequence varchar(64),
  destDB varchar(64) not null,
  destClass varchar(64) not null,
  destOID varchar(64) not null,
  primary key (classID, assocID)
);

create table xSequences (
  name varchar(32) not null primary key,
  sequence bigint not null,
  stride int not null
);

insert into xSequences (name, sequence, stride) values
  ('OID', 1, 100),
  ('class', 1, 1),
  ('table', 1, 1),
  ('database', 1, 1);
