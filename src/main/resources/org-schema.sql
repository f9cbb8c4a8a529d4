-- Tables of the organisation module. Booleans are CHAR(1) '1'/'0'; an empty reference is 0.
-- Organisations (bos_org).
CREATE TABLE t_org_org (fid BIGINT PRIMARY KEY, fmasterid BIGINT NOT NULL DEFAULT 0, fnumber VARCHAR(50) NOT NULL DEFAULT ' ',
  fname VARCHAR(255) NOT NULL DEFAULT ' ', forgpatternid BIGINT NOT NULL DEFAULT 0, fiscorporation CHAR(1) NOT NULL DEFAULT '0',
  fenable CHAR(1) NOT NULL DEFAULT '1', fisbizorg CHAR(1) NOT NULL DEFAULT '0');
CREATE TABLE t_org_org_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT NOT NULL, flocaleid VARCHAR(10) NOT NULL, fname VARCHAR(255));
-- Org patterns (bos_org_pattern); pattern types '1' and '2' are companies.
CREATE TABLE t_org_pattern (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50) NOT NULL DEFAULT ' ', fname VARCHAR(255) NOT NULL DEFAULT ' ',
  fpatterntype CHAR(1) NOT NULL DEFAULT ' ');
-- One row per org per view (bos_org_structure, and the structure entry of bos_org keyed by forgid).
CREATE TABLE t_org_structure (fid BIGINT PRIMARY KEY, fmasterid BIGINT NOT NULL DEFAULT 0, fviewid BIGINT NOT NULL DEFAULT 0,
  forgid BIGINT NOT NULL DEFAULT 0, fparentid BIGINT NOT NULL DEFAULT 0, fnumber VARCHAR(50) NOT NULL DEFAULT ' ',
  flongnumber VARCHAR(1000) NOT NULL DEFAULT ' ', ffullname VARCHAR(2000) NOT NULL DEFAULT ' ', flevel INT NOT NULL DEFAULT 0,
  fsortcode VARCHAR(50) NOT NULL DEFAULT ' ', fsortnumber BIGINT NOT NULL DEFAULT 0, fseq INT NOT NULL DEFAULT 0,
  fisfreeze CHAR(1) NOT NULL DEFAULT '0', fisleaf CHAR(1) NOT NULL DEFAULT '1', fisstatsum CHAR(1) NOT NULL DEFAULT '0',
  fisbizunit CHAR(1) NOT NULL DEFAULT '0', fisctrlunit CHAR(1) NOT NULL DEFAULT '0', fishr CHAR(1) NOT NULL DEFAULT '0',
  fenable CHAR(1) NOT NULL DEFAULT '1', fstatus CHAR(1) NOT NULL DEFAULT 'C', fyzjorgid VARCHAR(50) NOT NULL DEFAULT ' ',
  fyzjparentorgid VARCHAR(50) NOT NULL DEFAULT ' ', fcreatorid BIGINT NOT NULL DEFAULT 0, fcreatetime TIMESTAMP,
  fmodifierid BIGINT NOT NULL DEFAULT 0, fmodifytime TIMESTAMP, fstartdate TIMESTAMP, fenddate TIMESTAMP, fsealuptime TIMESTAMP);
CREATE TABLE t_org_structure_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT NOT NULL, flocaleid VARCHAR(10) NOT NULL,
  fname VARCHAR(255), ffullname VARCHAR(2000));
-- View schemes (bos_org_viewschema).
CREATE TABLE t_org_viewschema (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50) NOT NULL DEFAULT ' ', fname VARCHAR(255) NOT NULL DEFAULT ' ',
  ftreetype VARCHAR(50) NOT NULL DEFAULT ' ', fisdefault CHAR(1) NOT NULL DEFAULT '0', fbasemaintain CHAR(1) NOT NULL DEFAULT '0',
  fenable CHAR(1) NOT NULL DEFAULT '1', fstatus CHAR(1) NOT NULL DEFAULT 'A', fcreatorid BIGINT NOT NULL DEFAULT 0,
  fcreatetime TIMESTAMP, fmodifierid BIGINT NOT NULL DEFAULT 0, fmodifytime TIMESTAMP, fstartdate TIMESTAMP, fenddate TIMESTAMP);
CREATE TABLE t_org_viewschema_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT NOT NULL, flocaleid VARCHAR(10) NOT NULL, fname VARCHAR(255));
-- Org configuration (bos_org_config), one row with id 1.
CREATE TABLE t_org_config (fid BIGINT PRIMARY KEY, ffullnamesep VARCHAR(10) NOT NULL DEFAULT '_', fmultiroot CHAR(1) NOT NULL DEFAULT '0');
-- Name format of org tree nodes in the org configuration: {number} and {name}; blank shows the name.
ALTER TABLE t_org_config ADD COLUMN ftreenodeformat VARCHAR(100) NOT NULL DEFAULT ' ';
-- Org change records (bos_org_changerecord), executed by OrgChangeTask.
CREATE TABLE t_org_changerecord (fid BIGINT PRIMARY KEY, fchangetype VARCHAR(50) NOT NULL DEFAULT ' ', fexecutiondate TIMESTAMP,
  fexecutionstatus CHAR(1) NOT NULL DEFAULT 'A', fenable CHAR(1) NOT NULL DEFAULT '1', fresult VARCHAR(255) NOT NULL DEFAULT ' ',
  ftotalcount INT NOT NULL DEFAULT 0, ffailcount INT NOT NULL DEFAULT 0, fcreatorid BIGINT NOT NULL DEFAULT 0, fcreatetime TIMESTAMP,
  fmodifierid BIGINT NOT NULL DEFAULT 0, fmodifytime TIMESTAMP);
-- ---------------------------------------------------------------------------------------------
-- Structure history (OrgHistoryUtils): foperation 'U' is a structure row as written (one row per
-- structure row of the orgs, e.g. after enableHR); 'D' is a deleted org, with no structure row.
CREATE TABLE t_org_structure_his (fid BIGINT PRIMARY KEY, foperation CHAR(1) NOT NULL, forgid BIGINT NOT NULL,
  fstructureid BIGINT NOT NULL DEFAULT 0, fviewid BIGINT NOT NULL DEFAULT 0, fparentid BIGINT NOT NULL DEFAULT 0,
  flongnumber VARCHAR(1000), ffullname VARCHAR(2000), flevel INT NOT NULL DEFAULT 0, fisleaf CHAR(1), fisfreeze CHAR(1),
  fishr CHAR(1), fenable CHAR(1), fmodifierid BIGINT NOT NULL, fmodifytime TIMESTAMP NOT NULL);
-- ---------------------------------------------------------------------------------------------
-- Columns of bos_org that the org save sets (yzj org id and its imported flag).
ALTER TABLE t_org_org ADD COLUMN fyzjorgid VARCHAR(50) NOT NULL DEFAULT ' ';
ALTER TABLE t_org_org ADD COLUMN fyzjimorted CHAR(1) NOT NULL DEFAULT '0';
-- Handover orgs (bos_org_handover) recorded by the bizfreeze operation: org -> handover org per org function.
CREATE TABLE t_org_handover (fid BIGINT PRIMARY KEY, fbizid BIGINT NOT NULL DEFAULT 0, forgid BIGINT NOT NULL DEFAULT 0,
  fhandoverorgid BIGINT NOT NULL DEFAULT 0, fchangerecordid BIGINT NOT NULL DEFAULT 0);
-- Orgs of a change record (bos_org_changerecord.entryentity): the org, its view and its handover org.
CREATE TABLE t_org_changerecordentry (fid BIGINT PRIMARY KEY, frecordid BIGINT NOT NULL DEFAULT 0,
  forgid BIGINT NOT NULL DEFAULT 0, fviewid BIGINT NOT NULL DEFAULT 0, fhandoverorgid BIGINT NOT NULL DEFAULT 0);
-- Check reports of a change record per subscribed event (checkrptentry) and their details (checkdetailentry).
CREATE TABLE t_org_changecheckrpt (fid BIGINT PRIMARY KEY, frecordid BIGINT NOT NULL DEFAULT 0,
  feventid BIGINT NOT NULL DEFAULT 0, fcheckstatus VARCHAR(10) NOT NULL DEFAULT ' ', fcheckresult VARCHAR(2000));
CREATE TABLE t_org_changecheckdetail (fid BIGINT PRIMARY KEY, frptid BIGINT NOT NULL DEFAULT 0, fseq INT NOT NULL DEFAULT 0,
  fentity VARCHAR(100), fbdnumber VARCHAR(100), freason VARCHAR(2000), fsolution VARCHAR(2000));
-- ---------------------------------------------------------------------------------------------
-- Org functions (bos_org_biz): fnumber is the number of the function's view, fpropertyname the
-- flag of bos_org that marks an org as having the function.
CREATE TABLE t_org_biz (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50) NOT NULL DEFAULT ' ', fname VARCHAR(255) NOT NULL DEFAULT ' ',
  fpropertyname VARCHAR(50) NOT NULL DEFAULT ' ', fisbasetype CHAR(1) NOT NULL DEFAULT '1', fcategory VARCHAR(50) NOT NULL DEFAULT ' ',
  fenable CHAR(1) NOT NULL DEFAULT '1', fselectable CHAR(1) NOT NULL DEFAULT '1', fvisiable CHAR(1) NOT NULL DEFAULT '1',
  fuserdefine CHAR(1) NOT NULL DEFAULT '0', fbasemaintain CHAR(1) NOT NULL DEFAULT '1', fstatus CHAR(1) NOT NULL DEFAULT 'C');
-- Function flags of bos_org (fisbizorg and fiscorporation above are the others), and the company
-- fields and belonging corporation that the company queries read.
ALTER TABLE t_org_org ADD COLUMN fisadminorg CHAR(1) NOT NULL DEFAULT '0';
ALTER TABLE t_org_org ADD COLUMN fisaccounting CHAR(1) NOT NULL DEFAULT '0';
ALTER TABLE t_org_org ADD COLUMN fbelongcorporationid BIGINT NOT NULL DEFAULT 0;
ALTER TABLE t_org_org ADD COLUMN funiformsocialcreditcode VARCHAR(50) NOT NULL DEFAULT ' ';
ALTER TABLE t_org_org ADD COLUMN ffirmname VARCHAR(255) NOT NULL DEFAULT ' ';
ALTER TABLE t_org_org ADD COLUMN faddress VARCHAR(255) NOT NULL DEFAULT ' ';
ALTER TABLE t_org_org ADD COLUMN frepresentative VARCHAR(100) NOT NULL DEFAULT ' ';
ALTER TABLE t_org_org ADD COLUMN fdepositbank VARCHAR(255) NOT NULL DEFAULT ' ';
ALTER TABLE t_org_org ADD COLUMN fbankaccount VARCHAR(100) NOT NULL DEFAULT ' ';
ALTER TABLE t_org_org ADD COLUMN ftaxregnum VARCHAR(100) NOT NULL DEFAULT ' ';
ALTER TABLE t_org_org ADD COLUMN ftaxpayertype VARCHAR(50) NOT NULL DEFAULT ' ';
-- ---------------------------------------------------------------------------------------------
-- Relation types (bos_org_typerelation): relations from orgs of one org function to orgs of another.
CREATE TABLE t_org_typerelation (fid BIGINT PRIMARY KEY, ffromorgfuncid BIGINT NOT NULL DEFAULT 0,
  ftoorgfuncid BIGINT NOT NULL DEFAULT 0);
-- Relations between orgs (bos_org_orgrelation), one row per from org and to org of a relation type.
CREATE TABLE t_org_orgrelation (fid BIGINT PRIMARY KEY, ftyperelationid BIGINT NOT NULL DEFAULT 0,
  ffromorgid BIGINT NOT NULL DEFAULT 0, ftoorgid BIGINT NOT NULL DEFAULT 0);
