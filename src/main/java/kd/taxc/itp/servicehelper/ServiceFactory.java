/*
 * Resolves a service implementation from a string key by looking up a registered class name and
 * getting a singleton instance built from it. The map is filled once, when the class loads. The
 * typed lookup goes through the string lookup, which throws a localized error naming the key,
 * cluster and app when nothing is registered.
 */
package kd.taxc.itp.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;

public class ServiceFactory {

	/**
	 * Keys are matched exactly and case-sensitively, so their mixed casing must be kept when
	 * callers pass strings.
	 */
	private static Map<String,String> serviceMap = new HashMap<>();

	static {
		serviceMap.put("ProvistonPlanService", "kd.taxc.itp.mservice.baseinfo.plan.ProvistonPlanServiceImpl");
		serviceMap.put("TaxprovisionService", "kd.taxc.itp.mservice.provision.TaxprovisionServiceImpl");
		serviceMap.put("TaxProvisionUpgradeService", "kd.taxc.itp.mservice.upgrade.TaxProvisionUpgradeServiceImpl");
		// This key differs from its class name, so the typed lookup finds it only through a type
		// whose simple name is AccrualService.
		serviceMap.put("AccrualService", "kd.taxc.itp.mservice.declare.ItpDeclareReportServiceImpl");
		serviceMap.put("JtysbbdDataUpgradeServiceImpl", "kd.taxc.itp.mservice.upgrade.JtysbbdDataUpgradeServiceImpl");
		serviceMap.put("itpJtPlanServiceImpl", "kd.taxc.itp.mservice.provision.ItpJtPlanServiceImpl");
		serviceMap.put("itpTaxLossDraftImpl", "kd.taxc.itp.mservice.taxloss.ItpTaxLossDraftImpl");
		//取数项目升级实现
		serviceMap.put("itpFetchItemUpgradeServiceImpl", "kd.taxc.itp.mservice.upgrade.ItpFetchItemUpgradeServiceImpl");
		serviceMap.put("itpAddKjlrUpgradeServiceImpl", "kd.taxc.itp.mservice.upgrade.ItpAddKjlrUpgradeServiceImpl");
		serviceMap.put("itpFetchItemMapUpgradeServiceImpl", "kd.taxc.itp.mservice.upgrade.ItpFetchItemMapUpgradeServiceImpl");
		serviceMap.put("SddmDraftUpgradeServiceImpl", "kd.taxc.itp.mservice.upgrade.SddmDraftUpgradeServiceImpl");

	}
	
	public static <T> T getService(Class<T> clazz) {
		// The package is ignored, and the cast is unchecked, so a mismatched registration fails at
		// the caller's assignment rather than here.
		return (T) getService(clazz.getSimpleName());
	}
	
	public static Object getService(String serviceName) {
		String className = serviceMap.get(serviceName);
		if (className == null) {
			String appName = Instance.getAppName();
			String clusterName = Instance.getClusterName();
			throw new RuntimeException(String.format(ResManager.loadKDString("%1$s对应的服务实现在%2$s: %3$s未找到。", "ServiceFactory_1", "taxc-itp-mservice", new Object[0]), serviceName, clusterName, appName));
		}
		return TypesContainer.getOrRegisterSingletonInstance(className);
	}

}
