-- Preset rows of the organisation module.
INSERT INTO t_org_viewschema (fid, fnumber, fname, ftreetype, fisdefault, fbasemaintain, fenable, fstatus) VALUES
  (1, '01', 'Administration', '01', '1', '1', '1', 'C'),
  (10, '10', 'Accounting', '10', '1', '1', '1', 'C'),
  (15, '15', 'Org unit', '15', '1', '1', '1', 'C'),
  (16, '16', 'Base data control', '16', '1', '1', '1', 'C'),
  (17, '17', 'Corporation', '17', '1', '1', '1', 'C');
INSERT INTO t_org_pattern (fid, fnumber, fname, fpatterntype) VALUES
  (1, '1', 'Company', '1'),
  (2, '2', 'Legal entity', '2'),
  (3, '3', 'Department', '3');
-- Org functions of the views above; 15 and 16 have no flag.
INSERT INTO t_org_biz (fid, fnumber, fname, fpropertyname, fcategory) VALUES
  (101, '01', 'Administration', 'isadminorg', '1'),
  (110, '10', 'Accounting', 'isaccounting', '2'),
  (115, '15', 'Org unit', ' ', '1'),
  (116, '16', 'Base data control', ' ', '1'),
  (117, '17', 'Corporation', 'iscorporation', '1');
INSERT INTO t_org_config (fid, ffullnamesep, fmultiroot) VALUES (1, '_', '0');
INSERT INTO t_org_org (fid, fmasterid, fnumber, fname, forgpatternid, fiscorporation, fenable, fisbizorg) VALUES
  (100000, 100000, 'ROOT', 'Root', 1, '0', '1', '0');
INSERT INTO t_org_structure (fid, fmasterid, fviewid, forgid, fparentid, flongnumber, ffullname, flevel, fsortcode, fsortnumber,
  fisfreeze, fisleaf, fisctrlunit, fenable, fstatus) VALUES
  (100001, 100001, 1, 100000, 0, 'ROOT', 'Root', 1, '1000001', 1000001, '0', '1', '1', '1', 'C');
-- Relation type of org units (from, function 15) to admin orgs (to, function 01).
INSERT INTO t_org_typerelation (fid, ffromorgfuncid, ftoorgfuncid) VALUES (585511977942548480, 115, 101);
