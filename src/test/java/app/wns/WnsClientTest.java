/*
 * Checks the client obtained from e_2.a(). Its URL mapping must keep the API path but send it to
 * the test server's address, and a lesson command sent as the logged-in student must return a
 * parsed title. Commands that are refused must return -1 and report their code through the
 * callback without being sent.
 */
package app.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.sydetro.app.AppTestCase;
import com.tencent.wns.client.b.e_2;
import com.tencent.wns.client.b.f_2;
import com.tencent.wns.ipc.d_2.n;

import org.junit.Test;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WnsClientTest extends AppTestCase {
    @Test
    public void sendsACommandToTheServerSetAtInit() throws Exception {
        f_2 wns = e_2.a();
        URL url = wns.a("http://203.0.113.1/api/lesson_get_lesson");
        assertEquals("http://127.0.0.1:" + server.getPort() + "/api/lesson_get_lesson", url.toString());

        loginAs(STUDENT);
        // A one-slot array lets the lambda store the reply, since lambdas can only capture
        // effectively final locals.
        final n[] answer = new n[1];
        int key = wns.a("lesson_get_lesson", 3000, "{\"id\":\"5001\"}".getBytes(StandardCharsets.UTF_8), 0, r -> answer[0] = r);
        assertTrue(key > 0);
        waitUntil("the answer", () -> answer[0] != null);
        assertEquals(0, answer[0].j());
        assertEquals(0, answer[0].a());
        assertEquals("一元一次方程", JsonParser.parseString(new String(answer[0].f(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void quickVerificationAndIllegalCommandsAreAnsweredWithoutSending() {
        WnsClient quick = new WnsClient();
        quick.startClient(203331, "1.0.0", "test", true, 0);
        List<Integer> codes = new ArrayList<>();
        // The three callbacks run before the assertion with no waiting. The client created here
        // yields 901, while the wnscloud.bind command and the negative second argument each yield
        // 536 from the shared client.
        assertEquals(-1, quick.a("lesson_get_lesson", 3000, null, 0, r -> codes.add(r.j())));
        assertEquals(-1, e_2.a().a("wnscloud.bind", 3000, null, 0, r -> codes.add(r.j())));
        assertEquals(-1, e_2.a().a("lesson_get_lesson", -1, null, 0, r -> codes.add(r.j())));
        assertEquals(Arrays.asList(901, 536, 536), codes);
    }
}
