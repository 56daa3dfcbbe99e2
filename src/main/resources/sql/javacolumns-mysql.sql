-- Standard widths of table columns, keyed by the column header
-- (ie.galrirel.common.JavaColumns, read by DCSUtils.setTableStandards; 0 = leave as is)
create table if not exists javacolumns (
	name varchar(255) primary key,
	preferred_size int not null default 0,
	maximum_size int not null default 0,
	minimum_size int not null default 0
);
