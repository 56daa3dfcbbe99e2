-- Tables the framework itself reads and writes (MariaDB / MySQL).
create table if not exists errorloggingservice (
	id int auto_increment primary key,
	date_created datetime,
	cause text,
	message varchar(1000),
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
	major int not null,
	minor int not null
);
insert into dcssqlversion (major, minor) select 1, 0 from dual where not exists (select 1 from dcssqlversion);
