/*
 * Checks provision bill creation: a JSON array of bill maps goes to TaxprovisionService, each map
 * must become one stored and numbered bill, and null and empty payloads get fixed answers.
 */
package kd.taxc.itp.mservice.provision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.itp.DbTestSupport;
import kd.taxc.itp.mservice.api.provision.TaxprovisionService;
import kd.taxc.itp.servicehelper.ServiceFactory;

class TaxprovisionServiceImplTest extends DbTestSupport {

    /**
     * The first %s is the entity number; the second adds extra trailing fields such as
     * sourcedrafttype, and an empty string leaves them out.
     */
    private static final String BILL = "{\"taxorg\":100,\"accountorg\":101,\"taxsystem\":1,\"taxtype\":3,\"provistonitem\":7,"
            + "\"startdate\":\"2026-01-01\",\"enddate\":\"2026-03-31\",\"entrydate\":\"2026-03-31\",\"coins\":1,\"total\":12.5,"
            + "\"entitytype\":\"itp_a\",\"entitynumber\":\"%s\",\"creator\":9,\"modifier\":9,\"accountsettype\":\"jtzt\"%s}";

    private static Map<?, ?> create(String paramsJson) {
        TaxprovisionService service = ServiceFactory.getService(TaxprovisionService.class);
        return SerializationUtils.fromJsonString(service.createTaxprovision(paramsJson), Map.class);
    }

    @Test
    void createsOneNumberedBillPerParameterMap() {
        // Two bills, E1 with a source draft type and E2 without, so the stored default for a
        // missing type can be seen.
        Map<?, ?> result = create("[" + String.format(BILL, "E1", ",\"sourcedrafttype\":\"计提A\"") + ","
                + String.format(BILL, "E2", "") + "]");

        assertEquals(true, result.get("success"));
        List<String> stored = rows("select fentitynumber,ftaxorg,ftotal,fstartdate,fentrydate,fbillstatus,fisvoucher,"
                        + "fsourcedrafttype,fcreatetime=fmodifytime as sametime from t_itp_proviston_taxes order by fentitynumber",
                "fentitynumber", "ftaxorg", "ftotal", "fstartdate", "fentrydate", "fbillstatus", "fisvoucher", "fsourcedrafttype", "sametime");
        // Stored rows keep the total to ten decimals, have status A and fisvoucher 0, store a
        // missing source draft type as a single space, and have a create time equal to the modify
        // time.
        assertEquals(List.of(
                "fentitynumber=E1,ftaxorg=100,ftotal=12.5000000000,fstartdate=2026-01-01,fentrydate=2026-03-31,fbillstatus=A,fisvoucher=0,fsourcedrafttype=计提A,sametime=true",
                "fentitynumber=E2,ftaxorg=100,ftotal=12.5000000000,fstartdate=2026-01-01,fentrydate=2026-03-31,fbillstatus=A,fisvoucher=0,fsourcedrafttype= ,sametime=true"),
                stored);
        // substring(8) drops the "fbillno=" label that rows() puts before the value.
        String first = rows("select fbillno from t_itp_proviston_taxes where fentitynumber = 'E1'", "fbillno").get(0).substring(8);
        String second = rows("select fbillno from t_itp_proviston_taxes where fentitynumber = 'E2'", "fbillno").get(0).substring(8);
        assertNotEquals(first, second);
        // The answer lists one map per bill, entity number to bill number, in input order.
        assertEquals(List.of(Map.of("E1", first), Map.of("E2", second)), result.get("data"));
    }

    @Test
    void answersNullAndEmptyPayloads() {
        // A JSON null payload fails with a fixed message; withoutNulls strips the null data, so
        // only two keys remain.
        assertEquals(Map.of("success", false, "message", "参数不能为空。"), withoutNulls(create("null")));

        // An empty array is a success with an empty list and writes no bill.
        assertEquals(Map.of("success", true, "data", List.of()), withoutNulls(create("[]")));
        assertEquals(0L, count("t_itp_proviston_taxes"));
    }

    private static Map<?, ?> withoutNulls(Map<?, ?> map) {
        // Drops null-valued entries, since ok answers carry a null message and fail answers carry
        // null data.
        map.values().removeIf(value -> value == null);
        return map;
    }
}
