create table eoms_input_system (guid_id bigint not null, guid_interval bigint not null);
insert into eoms_input_system select 1000, 100 from sysibm.sysdummy1 where not exists (select * from eoms_input_system);
create table eoms_input_target (id varchar(64) not null primary key, created timestamp, updated timestamp, group_name varchar(255), status varchar(32) not null, uri varchar(4000) not null);
