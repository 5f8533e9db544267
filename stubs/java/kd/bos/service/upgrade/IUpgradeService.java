/*
 * Stand-in for the host platform's upgrade step, called before an upgrade's SQL file runs.
 */
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
