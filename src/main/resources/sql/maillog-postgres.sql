-- Log of the mails sent by ie.galrirel.common.DCSJavaMail (DCSMailLog)
create table if not exists maillog (
	id serial primary key,
	sender_id varchar(255),
	to_address varchar(1000),
	cc_address varchar(1000),
	bcc_address varchar(1000),
	subject varchar(1000),
	attachments varchar(255),
	timestamp_sent timestamp
);
