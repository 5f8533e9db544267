/*
 * Exercises draft generation end to end: each test sends a JSON request to the AccrualService and
 * checks both the parsed answer and the rows written to the declaration main and detail tables.
 * Together the tests pin down the template chosen by category, the answers for missing, inverted
 * or unparseable input and for a repeated request, and that parallel requests never mix templates.
 */
package kd.taxc.itp.mservice.declare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.itp.DbTestSupport;
import kd.taxc.itp.servicehelper.ServiceFactory;

class ItpDeclareReportServiceImplTest extends DbTestSupport {

    /**
     * PERIOD is the data echoed back by the missing-category and bad-org failures; ORG_AND_PERIOD
     * is echoed on success and for a repeated request.
     */
    private static final Map<String, Object> PERIOD = Map.of("skssqq", "2026-01-01", "skssqz", "2026-03-31");
    private static final Map<String, Object> ORG_AND_PERIOD = Map.of("org", "100", "skssqq", "2026-01-01", "skssqz", "2026-03-31");

    private static Map<?, ?> generate(String orgId, String start, String category) {
        ItpDeclareReportServiceImpl service = (ItpDeclareReportServiceImpl) ServiceFactory.getService("AccrualService");
        // The end date and tax system are fixed; the category key is left out entirely when
        // category is null, which is how the missing-parameter case is built.
        String request = String.format("{\"orgId\":\"%s\",\"skssqq\":\"%s\",\"skssqz\":\"2026-03-31\",\"taxsystem\":1%s}",
                orgId, start, category == null ? "" : ",\"category\":\"" + category + "\"");
        return SerializationUtils.fromJsonString(service.createDeclareReport(request), Map.class);
    }

    @Test
    void generatesTheDraftWithTheFetchedCells() {
        // Two sum rows belong to org 100 and one to org 200, so the draft for org 100 must pick up
        // only item_a and item_b.
        sql("insert into t_bdtaxr_rulefetch_sum (fid,forgid,fskssqq,fskssqz,famount,freportitem) values"
                + " (1,100,'2026-01-01','2026-03-31',123.45,'item_a'), (2,100,'2026-01-01','2026-03-31',7,'item_b'),"
                + " (3,200,'2026-01-01','2026-03-31',9,'item_c')");

        assertEquals(Map.of("success", true, "message", "计提底稿任务生成成功。", "data", ORG_AND_PERIOD),
                generate("100", "2026-01-01", "sdsjt_jt"));
        assertEquals(List.of("forg=100,fskssqq=2026-01-01,fskssqz=2026-03-31,ftaxsystem=1,ftemplatetype=sdsjt_jt,hasbillno=true"),
                rows("select forg,fskssqq,fskssqz,ftaxsystem,ftemplatetype,fbillno is not null as hasbillno from t_tpo_declare_main_tsd",
                        "forg", "fskssqq", "fskssqz", "ftaxsystem", "ftemplatetype", "hasbillno"));
        // The integer amount 7 reads back as 7.00, so values come back with two decimals.
        assertEquals(List.of("fcellnumber=item_a,fvalue=123.45", "fcellnumber=item_b,fvalue=7.00"),
                rows("select fcellnumber,fvalue from t_tpo_declare_detail_tsd where fentryid = (select fid from t_tpo_declare_main_tsd)"
                        + " order by fcellnumber", "fcellnumber", "fvalue"));
    }

    @Test
    void anyOtherCategoryGivesTheSdsjtBdTemplate() {
        generate("100", "2026-01-01", "sdsjt_bd");
        // A second org keeps the two calls from having the same org and period, which the repeat
        // case below rejects; both categories still yield sdsjt_bd.
        generate("101", "2026-01-01", "other");

        assertEquals(List.of("ftemplatetype=sdsjt_bd", "ftemplatetype=sdsjt_bd"),
                rows("select ftemplatetype from t_tpo_declare_main_tsd", "ftemplatetype"));
    }

    @Test
    void failuresAnswerWithTheirMessageAndData() {
        assertEquals(Map.of("success", false, "message", "请求参数不能为空。", "data", PERIOD), generate("100", "2026-01-01", null));
        // The period check's message, with the request's own inverted dates echoed back as data.
        assertEquals(Map.of("success", false, "message", "税款所属期起不能晚于税款所属期止。",
                "data", Map.of("skssqq", "2026-04-01", "skssqz", "2026-03-31")), generate("100", "2026-04-01", "sdsjt_jt"));
        // An org id that is not a number fails, and the number parser's message is passed through
        // as the answer's message.
        assertEquals(Map.of("success", false, "message", "For input string: \"abc\"", "data", PERIOD), generate("abc", "2026-01-01", "sdsjt_jt"));
        // None of the three failures leaves a main row behind.
        assertEquals(0L, count("t_tpo_declare_main_tsd"));

        generate("100", "2026-01-01", "sdsjt_jt");
        // The same org and period a second time: the answer is a failure carrying org and period,
        // and only one main row exists afterwards.
        Map<?, ?> again = generate("100", "2026-01-01", "sdsjt_jt");
        assertEquals(List.of(false, ORG_AND_PERIOD), List.of(again.get("success"), again.get("data")));
        assertEquals(1L, count("t_tpo_declare_main_tsd"));
    }

    @Test
    void concurrentRequestsEachKeepTheirOwnTemplate() throws InterruptedException {
        // Two threads over 200 orgs, even orgs sdsjt_jt and odd orgs sdsjt_bd, so any template
        // state shared between requests would show up as mismatched rows.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        for (int org = 0; org < 200; org++) {
            String orgId = String.valueOf(org), category = org % 2 == 0 ? "sdsjt_jt" : "sdsjt_bd";
            pool.submit(() -> generate(orgId, "2026-01-01", category));
        }
        pool.shutdown();
        assertTrue(pool.awaitTermination(1, TimeUnit.MINUTES));

        assertEquals(200L, count("t_tpo_declare_main_tsd"));
        // Expects no row whose bill number fails to start with its upper-cased template type and a
        // dash, and none whose template id differs from the id expected for its type.
        assertEquals(List.of(), rows("select fbillno from t_tpo_declare_main_tsd where fbillno not like upper(ftemplatetype) || '-%'"
                + " or ftemplateid <> case ftemplatetype when 'sdsjt_jt' then 1535360343574841344 else 1551997998211269632 end", "fbillno"));
    }
}
