-- Tables the framework itself reads and writes (PostgreSQL).
create table if not exists errorloggingservice (
	id serial primary key,
	date_created timestamp,
	cause text,
	message text,
	type varchar(255),
	cordova_version varchar(255),
	url varchar(255),
	platform varchar(255),
	platform_version varchar(255),
	model varchar(255),
	json_data text,
	application_name varchar(255),
	application_version varchar(255)
);
create table if not exists dcssqlversion (
	major integer not null,
	minor integer not null
);
insert into dcssqlversion (major, minor) select 1, 0 where not exists (select 1 from dcssqlversion);
