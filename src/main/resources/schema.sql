create table if not exists lms (
	keyid varchar(50) not null,
	curtime bigint,
	trxtime bigint,
	edittime datetime,
	owner varchar(50),
	process varchar(50),
	contents text,
	primary key (keyid)
);

create table if not exists ladm (
	keyid varchar(50) not null,
	curtime bigint,
	trxtime bigint,
	edittime datetime,
	owner varchar(50),
	process varchar(50),
	action varchar(50),
	seqno int,
	contents text,
	primary key (keyid)
);

create table if not exists ldemo (
	logsysdate datetime default current_timestamp,
	logeditdate date default (curdate()),
	loguserid varchar(50),
	logprogname varchar(50),
	logaction char(1),
	logseqno int,
	logoldflag char(1),
	loguserbranch varchar(20),
	field1 varchar(50),
	field2 varchar(50),
	field3 varchar(50)
);

create table if not exists xml (
	category varchar(50) not null,
	node int not null,
	parent int,
	tag varchar(100),
	attribute varchar(100),
	content text,
	primary key (category, node)
);

create table if not exists tso (
	mktid varchar(50) not null,
	share varchar(50) not null,
	price decimal(16,2),
	unit decimal(16,2),
	effdate date,
	primary key (mktid, share)
);

create table if not exists tas (
	mktid varchar(50) not null,
	share varchar(50) not null,
	bond varchar(50),
	value decimal(16,2),
	effdate date,
	primary key (mktid, share)
);

create table if not exists sample (
	fieldchar varchar(50) not null,
	fielddecimal decimal(16,2),
	fielddate date,
	fieldtime time,
	fieldinteger bigint,
	fieldvarchar varchar(100),
	fieldflag char(1),
	fieldbox varchar(50),
	fieldtext varchar(255),
	primary key (fieldchar)
);

create table if not exists tuser (
	username varchar(50) not null,
	primary key (username)
);

create table if not exists taf (
	dealer varchar(50) not null,
	fldname varchar(50) not null,
	authlevel varchar(10),
	primary key (dealer, fldname)
);

create table if not exists tus (
	userid varchar(50) not null,
	userpassword varchar(255),
	userename varchar(100),
	useresurname varchar(100),
	usertname varchar(100),
	usertsurname varchar(100),
	userbranch varchar(20),
	email varchar(100),
	authlevel varchar(10),
	adminflag char(1),
	activeflag char(1),
	lockflag char(1),
	primary key (userid)
);

create table if not exists tusg (
	userid varchar(50) not null,
	groupid varchar(50) not null,
	primary key (userid, groupid)
);

create table if not exists tpr (
	product varchar(50) not null,
	url varchar(255),
	capital char(1),
	primary key (product)
);

create table if not exists tusp (
	userid varchar(50) not null,
	product varchar(50) not null,
	primary key (userid, product)
);

create table if not exists tprg (
	progid varchar(50) not null,
	product varchar(50) not null,
	progtype varchar(10),
	systems varchar(10),
	primary key (progid, product)
);

create table if not exists tgp (
	groupid varchar(50) not null,
	progid varchar(50) not null,
	insertflag char(1),
	updateflag char(1),
	deleteflag char(1),
	retrieveflag char(1),
	primary key (groupid, progid)
);

create table if not exists tpperm (
	groupid varchar(50) not null,
	progid varchar(50) not null,
	permname varchar(50) not null,
	permvalue varchar(50),
	primary key (groupid, progid, permname)
);

create table if not exists tul (
	seqno bigint,
	curtime datetime,
	userid varchar(50),
	site varchar(50),
	progid varchar(50),
	action varchar(50),
	remark text
);

create table if not exists jinout (
	logseqno bigint not null auto_increment,
	userid varchar(50),
	site varchar(50),
	logintime datetime,
	address varchar(100),
	session varchar(100),
	browseragent text,
	browsername varchar(100),
	browserversion varchar(100),
	osname varchar(100),
	typename varchar(100),
	devicename varchar(100),
	familyname varchar(100),
	producername varchar(100),
	logouttime datetime,
	kicker varchar(50),
	kicktime datetime,
	primary key (logseqno)
);

create table if not exists trn (
	runtype varchar(20) not null,
	effdate date not null,
	branch varchar(10) not null,
	runno varchar(20),
	primary key (runtype, effdate, branch)
);

create table if not exists ttrn (
	runtype varchar(20) not null,
	effdate date not null,
	branch varchar(10) not null,
	runno varchar(20),
	primary key (runtype, effdate, branch)
);

create table if not exists tmax (
	runtype varchar(20) not null,
	effdate date not null,
	branch varchar(10) not null,
	runno int,
	primary key (runtype, effdate, branch)
);

create table if not exists thd (
	holidaydate date not null,
	primary key (holidaydate)
);

create procedure if not exists MyProc(in status int) select status as status
;
