-- Stand-in for the host platform's and the sibling tax app's tables: only the columns the module uses.
create table if not exists t_tpo_declare_main_tsd (
    fid bigint primary key, fbillno varchar(100), forg bigint, ftemplateid bigint, ftaxsystem bigint,
    fskssqq date, fskssqz date, ftemplatetype varchar(50), fisadjustperiod varchar(10), fadjustperiod varchar(50),
    funikey varchar(500)
);
create table if not exists t_tpo_declare_detail_tsd (
    fid bigint primary key, fentryid bigint, fseq int default 0, fcellnumber varchar(200), findex int default 0,
    fvalue varchar(200), fvaluetype varchar(50), frow bigint default 0, fcolumn bigint default 0
);
create table if not exists t_bdtaxr_rulefetch_main (
    fid bigint primary key, ftemplateid bigint, fdatastatus varchar(10)
);
create table if not exists t_bdtaxr_rulefetch_sum (
    fid bigint primary key, forgid bigint, fskssqq date, fskssqz date, fruletable varchar(100), fruleid varchar(50),
    fruleitem varchar(50), famount decimal(23,2), foriginamount decimal(23,2), fadjustamount decimal(23,2),
    flastamount decimal(23,2), frulefetchmainid bigint, fcreater bigint, fcreatetime timestamp, freportitem varchar(200)
);
create table if not exists t_bdtaxr_rulefetch_card (
    fid bigint, fentryid bigint primary key, fseq int default 0, fcardname varchar(200), ffetchorg bigint,
    famount decimal(23,2), fadjustamount decimal(23,2), ftotalamount decimal(23,2), fadjustexplain varchar(500),
    frulename varchar(200), fruleid bigint
);
create table if not exists t_bdtaxr_rulefetch_detail (
    fentryid bigint, fdetailid bigint primary key, fseq int default 0, fstartdate date, fenddate date,
    fbizname varchar(200), ffetchtype varchar(50), ffetchdirection varchar(50), fabsolute varchar(10),
    ffiltercondition varchar(2000), ffetchamount decimal(23,2), foriginamount decimal(23,2), fdatasource bigint,
    famountfield bigint, famounttype varchar(50), fconditionjson varchar(4000), fadvancedconfjson varchar(4000)
);
create table if not exists t_meta_mainentityinfo_l (
    fid varchar(100), flocaleid varchar(20), fname varchar(200)
);
