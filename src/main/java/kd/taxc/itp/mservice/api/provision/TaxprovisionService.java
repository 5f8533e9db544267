/*
 * Service contract that takes the provision bills as a JSON string and answers with a JSON string.
 */
package kd.taxc.itp.mservice.api.provision;

/**
 * 计提服务接口
 */
public interface TaxprovisionService {

    String createTaxprovision(String paramsJson);
}
