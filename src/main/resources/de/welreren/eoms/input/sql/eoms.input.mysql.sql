-- MariaDB schema for the MySQL DAOs: mysql -u root < eoms.input.mysql.sql
create database if not exists eoms_input;
create user if not exists 'eoms'@'localhost' identified by 'eoms';
create user if not exists 'eoms'@'127.0.0.1' identified by 'eoms';
grant all on eoms_input.* to 'eoms'@'localhost';
grant all on eoms_input.* to 'eoms'@'127.0.0.1';
use eoms_input;
create table if not exists eoms_input_system (guid_id bigint not null, guid_interval bigint not null) engine=InnoDB;
insert into eoms_input_system select 1000, 100 from dual where not exists (select * from eoms_input_system);
create table if not exists eoms_input_target (id varchar(64) not null primary key, created timestamp null, updated timestamp null, group_name varchar(255), status varchar(32) not null, uri varchar(4000) not null) engine=InnoDB;
