/*
 * Checks that ServiceFactory returns one shared instance whether asked by name or by interface,
 * and that it throws with a message naming the cluster and app when no service matches.
 */
package kd.taxc.itp.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.taxc.itp.mservice.api.provision.TaxprovisionService;
import kd.taxc.itp.mservice.provision.TaxprovisionServiceImpl;

class ServiceFactoryTest {

    @Test
    void looksUpByNameAndByClassAndNamesAMissingService() {
        Object byName = ServiceFactory.getService("TaxprovisionService");
        assertInstanceOf(TaxprovisionServiceImpl.class, byName);
        assertSame(byName, ServiceFactory.getService(TaxprovisionService.class));

        // These properties supply the cluster and app names in the error text.
        System.setProperty("instance.clusterName", "cluster1");
        System.setProperty("instance.appName", "app1");
        RuntimeException error = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
        assertEquals("NoSuchService对应的服务实现在cluster1: app1未找到。", error.getMessage());
    }
}
