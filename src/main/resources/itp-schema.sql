-- The income-tax provision module's own tables: only the columns the module reads or writes.
create table if not exists t_itp_proviston_taxes (
    fid bigint primary key, fbillno varchar(100), fbillstatus varchar(10), ftaxorg bigint, faccountorg bigint,
    ftaxsystem bigint, ftaxtype bigint, fprovistonitem bigint, fstartdate date, fenddate date, fentrydate date,
    fcoins bigint, ftotal decimal(23,10), fisvoucher varchar(10), fentitytype varchar(100), fentitynumber varchar(100),
    fcreator bigint, fcreatetime timestamp, fmodifier bigint, fmodifytime timestamp, faccountsettype varchar(50),
    fsourcedrafttype varchar(100) default ' '
);
create table if not exists t_itp_fetchitem (
    fid bigint primary key, fbiztype bigint, fisleaf varchar(10), fissystem varchar(10), fenable varchar(10)
);
create table if not exists t_itp_fetchitem_map (
    fid bigint primary key, fnumber varchar(100), fgroupid bigint, fissystemset varchar(10), fcreatorid bigint,
    fcreatetime timestamp, fmodifierid bigint, fmodifytime timestamp
);
create table if not exists t_itp_fetchitem_map_fetch (
    fid bigint, fentryid bigint primary key, fseq int, ffetchitem bigint
);
create table if not exists t_itp_accrualdec_than_rta (
    fid bigint, fentryid bigint primary key, fseq int, fisadjuest varchar(10), fdraftid bigint
);
