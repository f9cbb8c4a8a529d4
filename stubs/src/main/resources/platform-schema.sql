-- Stand-in of the platform's own tables, written for this module: what the platform modules around it keep.
-- ---------------------------------------------------------------------------------------------
-- Data layer of the stand-in (kd.bos.db.DB and the entities of platform-entities.json).
-- Every id of DB.genLongIds / ORM.genLongIds comes from this one sequence.
CREATE SEQUENCE t_bos_idseq START WITH 1000000000;
-- Users (bos_user).
CREATE TABLE t_sec_user (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50) NOT NULL DEFAULT ' ', fname VARCHAR(255) NOT NULL DEFAULT ' ',
  fenable CHAR(1) NOT NULL DEFAULT '1');
INSERT INTO t_sec_user (fid, fnumber, fname) VALUES (1, 'administrator', 'Administrator');
-- Positions (bos_position) of a department org.
CREATE TABLE t_sec_position (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50) NOT NULL DEFAULT ' ', fname VARCHAR(255) NOT NULL DEFAULT ' ',
  fdptid BIGINT NOT NULL DEFAULT 0, fenable CHAR(1) NOT NULL DEFAULT '1');
-- Jobs of users in orgs (bos_userposition).
CREATE TABLE t_sec_userposition (fid BIGINT PRIMARY KEY, fuserid BIGINT NOT NULL DEFAULT 0, forgid BIGINT NOT NULL DEFAULT 0,
  fpositionid BIGINT NOT NULL DEFAULT 0, fispartjob CHAR(1) NOT NULL DEFAULT '0');
-- Entity objects (bos_entityobject), the base data a control strategy is about.
CREATE TABLE t_meta_entityobject (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50) NOT NULL DEFAULT ' ', fname VARCHAR(255) NOT NULL DEFAULT ' ');
-- Base data of a view scheme (bd_basedataview).
CREATE TABLE t_bd_basedataview (fid BIGINT PRIMARY KEY, fctrlviewid BIGINT NOT NULL DEFAULT 0, fbasedataid BIGINT NOT NULL DEFAULT 0);
-- Base data control strategies (bd_bdctrlstrtgy) and their create orgs (entry entryentity).
CREATE TABLE t_bd_ctrlstrtgy (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50) NOT NULL DEFAULT ' ', fbasedataviewid BIGINT NOT NULL DEFAULT 0);
CREATE TABLE t_bd_ctrlstrtgyentry (fid BIGINT PRIMARY KEY, fstrategyid BIGINT NOT NULL DEFAULT 0, fcreateorgid BIGINT NOT NULL DEFAULT 0);
-- ---------------------------------------------------------------------------------------------
-- Permission service and base data helper of the stand-in (PermissionServiceImpl,
-- PermissionServiceHelper, BaseDataServiceHelper).
-- Admin charge orgs: org forgid is under parent fparentid in view type fviewtype ("01", "15").
CREATE TABLE t_perm_adminchargeorg (fparentid BIGINT NOT NULL, forgid BIGINT NOT NULL, fviewtype VARCHAR(20) NOT NULL,
  PRIMARY KEY (fparentid, forgid, fviewtype));
-- Orgs a user holds permission on (user 1, the administrator, holds all without rows).
CREATE TABLE t_perm_userorg (fuserid BIGINT NOT NULL, forgid BIGINT NOT NULL, PRIMARY KEY (fuserid, forgid));
-- Orgs handed to base data control (orgAddnewHandler), with the user of the request context.
CREATE TABLE t_bd_orgaddnewlog (fid BIGINT PRIMARY KEY, fviewid BIGINT NOT NULL, forgid BIGINT NOT NULL,
  fuserid BIGINT NOT NULL);
-- ---------------------------------------------------------------------------------------------
-- Message center of the stand-in (MessageCenterServiceImpl): one row per message and recipient.
CREATE TABLE t_msg_message (fid BIGINT NOT NULL, fuserid BIGINT NOT NULL, ftitle VARCHAR(255), fcontent VARCHAR(2000),
  ftype VARCHAR(50), ftag VARCHAR(255), foperation VARCHAR(50), fentitynumber VARCHAR(100), fsource VARCHAR(50),
  fcontenturl VARCHAR(2000), PRIMARY KEY (fid, fuserid));
-- ---------------------------------------------------------------------------------------------
-- Business events (evt_event) that subscribers check an org change against.
CREATE TABLE t_evt_event (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50) NOT NULL DEFAULT ' ', fname VARCHAR(255) NOT NULL DEFAULT ' ');
-- ---------------------------------------------------------------------------------------------
